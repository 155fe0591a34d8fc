/*
 * Shrinks an image file in two stages. First it downsamples by a power of two until the longer
 * side fits MAX_SIDE. Then it lowers JPEG quality in steps of 10 until the encoded size fits
 * maxSize KB, or until quality reaches 10. The result is written to destPath.
 */
package com.brivivel.linquan.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片压缩
 */
public class ImageCompressUtil {

	/** 图片的最大边长(px) */
	private static final int MAX_SIDE = 1280;

	/**
	 * 把 srcPath 的图片压缩成不大于 maxSize KB 的 JPEG，写到 destPath
	 */
	public static void compressImage2Small(String srcPath, String destPath, int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode only reads the dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int sample = 1;
		// Example: 4000x3000 gives 4000, then 2000, then 1000, so sample is 4. An unreadable file
		// reports -1 sizes, leaving sample at 1.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		// Undecodable input returns here without writing destPath.
		if (bitmap == null) {
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Sizes compare in whole KB (integer division). Quality stops at 10, so the output can
		// still exceed maxSize and is written anyway.
		while (out.size() / 1024 > maxSize && quality > 10) {
			out.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		// The pixels are freed once the JPEG bytes are in the buffer.
		bitmap.recycle();
		try {
			// A write error is only logged; the caller gets no signal.
			FileOutputStream fos = new FileOutputStream(destPath);
			out.writeTo(fos);
			fos.close();
		} catch (IOException e) {
			LogUtil.e("压缩图片失败: " + e.getMessage());
		}
	}
}
