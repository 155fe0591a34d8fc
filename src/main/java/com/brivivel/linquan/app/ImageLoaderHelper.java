/*
 * Maps an image role to a fixed Universal Image Loader display profile and forwards display calls
 * to the shared ImageLoader instance. All three profiles cache in memory and on disk. The avatar
 * and medium profiles show a flat grey colour while loading, for an empty URI and on failure; the
 * none profile shows nothing. The loader must be initialised before any call, and the two-argument
 * form uses the medium profile.
 */
package com.brivivel.linquan.app;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 图片加载 (Universal Image Loader，由 MyApplication 初始化)
 */
public class ImageLoaderHelper {

	public enum ImageLoadingType {
		/** 无占位图，如启动广告 */
		NONE,
		/** 头像 */
		AVATAR,
		/** 列表、广告图 */
		MEDIUM
	}

	/**
	 * Built once at class load and reused by every call.
	 */
	private static final DisplayImageOptions NONE_OPTIONS = builder().build();

	/**
	 * Package-private, unlike the other two profiles, so code in this package can use it directly.
	 */
	static final DisplayImageOptions AVATAR_OPTIONS = withPlaceholder(Color.LTGRAY);

	private static final DisplayImageOptions MEDIUM_OPTIONS = withPlaceholder(Color.rgb(0xEE, 0xEE, 0xEE));

	private static DisplayImageOptions.Builder builder() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
	}

	private static DisplayImageOptions withPlaceholder(int color) {
		ColorDrawable placeholder = new ColorDrawable(color);
		// One drawable serves all three states.
		return builder().showImageOnLoading(placeholder).showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder).build();
	}

	private static DisplayImageOptions getOptions(ImageLoadingType type) {
		// type must not be null, since switching on a null enum throws. NONE falls through to the
		// default, the profile with no placeholder.
		switch (type) {
		case AVATAR:
			return AVATAR_OPTIONS;
		case MEDIUM:
			return MEDIUM_OPTIONS;
		default:
			return NONE_OPTIONS;
		}
	}

	public static void displayImage(String uri, ImageView imageView) {
		displayImage(uri, imageView, ImageLoadingType.MEDIUM);
	}

	public static void displayImage(String uri, ImageView imageView, ImageLoadingType type) {
		ImageLoader.getInstance().displayImage(uri, imageView, getOptions(type));
	}

	public static void displayImage(String uri, ImageView imageView, ImageLoadingType type,
			ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(uri, imageView, getOptions(type), listener);
	}
}
