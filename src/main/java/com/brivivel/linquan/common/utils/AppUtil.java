/*
 * Static helpers that map content-type codes to display labels and tag colors, read the installed
 * package's version, and apply an activity transition pair.
 */
package com.brivivel.linquan.common.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.brivivel.iquanlin.R;
import com.brivivel.linquan.app.MyApplication;

/**
 * 应用信息、内容类型和界面切换动画
 */
public class AppUtil {

	/**
	 * Each constant selects one enter/exit animation pair in loadAnimation.
	 */
	public enum AnimMode {
		fade, left_in
	}

	/** 论坛标签的内容类型，依次对应 BBS_TAG_COLORS */
	private static final int[] BBS_TAG_TYPES = { 11, 12, 13, 14, 15, 16, 17, 19 };

	/**
	 * Parallel to BBS_TAG_TYPES, eight entries each; keep both arrays the same length and order.
	 */
	private static final int[] BBS_TAG_COLORS = { R.color.bbs_fenxiang, R.color.bbs_bangmang,
			R.color.bbs_tiaozao, R.color.bbs_huodong, R.color.bbs_biaoyang, R.color.bbs_jianyi,
			R.color.bbs_haoren, R.color.bbs_qita };

	/**
	 * Two pairs of codes share a label: 15 and 25, and 30 and 40. Unknown codes, including
	 * negatives, fall to the default label.
	 */
	public static String getContentType(int contentType) {
		switch (contentType) {
		case 0:
			return "物业通告";
		case 11:
			return "社区分享";
		case 12:
			return "快来帮忙";
		case 13:
			return "跳蚤市场";
		case 14:
			return "发起活动";
		case 15:
			return "表扬物业";
		case 16:
			return "意见建议";
		case 17:
			return "好人好事";
		case 18:
			return "社区板报";
		case 21:
			return "商户";
		case 22:
			return "访客通行";
		case 23:
			return "物业维修";
		case 24:
			return "投诉建议";
		case 25:
			return "表扬物业";
		case 30:
		case 40:
			return "新闻资讯";
		default:
			return "其他";
		}
	}

	/** 论坛标签的颜色资源 */
	public static int getBBSTagColor(int contentType) {
		// Linear search over the parallel arrays. Example: 13 is at index 2, so the result is
		// bbs_tiaozao. A code not in the list, such as 18, gets bbs_qita, the same color as code
		// 19.
		for (int i = 0; i < BBS_TAG_TYPES.length; i++) {
			if (BBS_TAG_TYPES[i] == contentType) {
				return BBS_TAG_COLORS[i];
			}
		}
		return R.color.bbs_qita;
	}

	/**
	 * The app's own package is always installed, so NameNotFoundException is rethrown unchecked
	 * instead of being handled.
	 */
	private static PackageInfo getPackageInfo() {
		MyApplication app = MyApplication.getInstance();
		try {
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static int getVersionCode() {
		return getPackageInfo().versionCode;
	}

	public static String getVersionName() {
		return getPackageInfo().versionName;
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * overridePendingTransition only takes effect when called right after startActivity or finish.
	 */
	public static void loadAnimation(Activity activity, AnimMode mode) {
		switch (mode) {
		case fade:
			activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			break;
		case left_in:
			activity.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_from_right);
			break;
		}
	}
}
