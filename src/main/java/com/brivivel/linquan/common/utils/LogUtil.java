/*
 * Wraps android.util.Log under one tag and drops every message unless BuildConfig.DEBUG is true,
 * so release builds log nothing.
 */
package com.brivivel.linquan.common.utils;

import android.util.Log;

import com.brivivel.iquanlin.BuildConfig;

/**
 * 日志，只在调试版本输出
 */
public class LogUtil {

	private static final String TAG = "linquan";

	public static void i(String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(TAG, msg);
		}
	}

	public static void e(String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(TAG, msg);
		}
	}
}
