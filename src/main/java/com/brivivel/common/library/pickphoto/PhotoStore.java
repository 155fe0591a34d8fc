/*
 * Static helpers for on-device images. queryImages lists file paths from MediaStore,
 * requestPermission asks for the read permission that matches the platform level, and decode reads
 * a file subsampled by a power of two. showThumb builds on decode with an 8 MiB LruCache of 200 px
 * thumbnails keyed by path and shared by every screen in the process.
 */
package com.brivivel.common.library.pickphoto;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 本机图片：从 MediaStore 列出图片路径，按需缩小解码
 */
public class PhotoStore {

	private static final int THUMB_SIZE = 200;

	/**
	 * Capacity is counted in bytes, because sizeOf returns each bitmap's row bytes times its
	 * height. The least recently used thumbnails are dropped once the total passes 8 MiB.
	 */
	private static final LruCache<String, Bitmap> thumbs = new LruCache<String, Bitmap>(
			8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	/** 本机所有图片的文件路径，最新的在前；没有权限时为空 */
	public static ArrayList<String> queryImages(Context context) {
		ArrayList<String> paths = new ArrayList<String>();
		Cursor c;
		try {
			// Only the DATA column is read, newest first by DATE_ADDED. A SecurityException from
			// missing permission yields an empty list instead of failing.
			c = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
		} catch (SecurityException e) {
			return paths;
		}
		if (c == null) {
			return paths;
		}
		try {
			int col = c.getColumnIndex(MediaStore.Images.Media.DATA);
			// A missing DATA column (index -1) ends the loop at once, and null paths are skipped.
			while (col >= 0 && c.moveToNext()) {
				String path = c.getString(col);
				if (path != null) {
					paths.add(path);
				}
			}
		} finally {
			c.close();
		}
		return paths;
	}

	/** 没有读图片的权限时申请；授权后 Activity 的 onRequestPermissionsResult 会被调用 */
	public static void requestPermission(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		// Android 13 and later use READ_MEDIA_IMAGES, and releases from 6.0 use
		// READ_EXTERNAL_STORAGE. Below 6.0 permissions are granted at install, hence the early
		// return.
		String perm = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES
				: Manifest.permission.READ_EXTERNAL_STORAGE;
		if (activity.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
			// Request code 1 is not checked by the shown callers, which reload on any result.
			activity.requestPermissions(new String[] { perm }, 1);
		}
	}

	public static void showThumb(ImageView view, String path) {
		Bitmap bitmap = thumbs.get(path);
		// Failed decodes are not cached, so an unreadable path is decoded again on each bind and
		// the view gets a null bitmap.
		if (bitmap == null) {
			bitmap = decode(path, THUMB_SIZE);
			if (bitmap != null) {
				thumbs.put(path, bitmap);
			}
		}
		view.setImageBitmap(bitmap);
	}

	/** 解码图片，宽高缩小（2 的幂）到不小于 size；读不出时为 null */
	public static Bitmap decode(String path, int size) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first pass reads only the dimensions. If the file can't be read, no doubling
		// happens, sample stays 1 and the second decode returns null.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample while both halved sides stay at or above size. Example: 4000x3000
		// with size 200 stops at 8, decoding about 500x375; one more step would give 250x187.
		while (opts.outWidth / (sample * 2) >= size
				&& opts.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		// Fresh options, so inJustDecodeBounds is off for the real decode.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
