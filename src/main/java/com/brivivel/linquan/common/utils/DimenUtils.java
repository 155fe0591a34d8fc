/*
 * Converts sizes between dp and px and builds the imageView2 width suffix that is appended to
 * image URLs to request a server-scaled thumbnail.
 */
package com.brivivel.linquan.common.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 尺寸与七牛缩略图参数
 */
public class DimenUtils {

	/** 没有确定宽度的图片所用的缩略图宽度(px) */
	private static final int DEFAULT_IMAGE_WIDTH = 200;

	/** 屏幕宽高(px) */
	public static int[] getScreenSize() {
		// Uses system resources, so the values are the physical display metrics, not an activity's
		// window.
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static int dpToPx(Resources r, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
	}

	/** 按图片控件的宽度取缩略图 */
	public static String getSmallImageStr(ImageView view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// The measured width is 0 before the first layout pass.
		int width = view.getMeasuredWidth();
		// layout_width can be MATCH_PARENT (-1) or WRAP_CONTENT (-2); both are non-positive and
		// fall back to the 200 px default.
		if (width <= 0 && lp != null) {
			width = lp.width;
		}
		return getSmallImageStr(width > 0 ? width : DEFAULT_IMAGE_WIDTH);
	}

	/** 指定宽度的缩略图参数 */
	public static String getSmallImageStr(int width) {
		// Example: 300 gives "?imageView2/2/w/300", and 0 or a negative width gives
		// "?imageView2/2/w/200".
		return "?imageView2/2/w/" + (width > 0 ? width : DEFAULT_IMAGE_WIDTH);
	}
}
