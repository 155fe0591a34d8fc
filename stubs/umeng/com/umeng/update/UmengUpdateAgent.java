package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the Umeng update SDK, which can't be had: every check reports that there is no
 * newer version.
 */
public class UmengUpdateAgent {

	/** The status that the update listener receives when there is no newer version */
	private static final int NO_UPDATE = 1;

	private static UmengUpdateListener listener;

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(Context context) {
		forceUpdate(context);
	}

	public static void silentUpdate(Context context) {
	}

	public static void forceUpdate(Context context) {
		if (listener != null) {
			listener.onUpdateReturned(NO_UPDATE, null);
		}
	}

	/**
	 * Shows no dialog here, unlike Umeng.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
