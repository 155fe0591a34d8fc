/*
 * Shows toasts. show(String) uses the application context, so non-UI code such as
 * ServerResponseHandler can call it. Toasts must be shown on a thread with a Looper, normally the
 * main thread.
 */
package com.brivivel.linquan.common.utils;

import android.content.Context;
import android.widget.Toast;

import com.brivivel.linquan.app.MyApplication;

/**
 * 提示信息
 */
public class TipUtil {

	public static void show(String msg) {
		showShort(MyApplication.getInstance(), msg);
	}

	/**
	 * The only variant with a caller-chosen duration; the others use LENGTH_SHORT.
	 */
	public static void show(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	public static void showShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
