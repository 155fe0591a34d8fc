package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push SDK's registrar: the device is not registered with a push service.
 */
public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		return "";
	}
}
