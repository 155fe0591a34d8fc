/*
 * Returns the app's external files directory, falling back to internal storage when external
 * storage is unavailable.
 */
package com.brivivel.linquan.common.utils;

import java.io.File;

import android.os.Environment;

import com.brivivel.linquan.app.MyApplication;

/**
 * 应用在 SD 卡上的目录
 */
public class SdCardUtil {

	/** 应用目录(不以 / 结尾)，不存在时创建 */
	public static String getAppDirectory() {
		File dir = MyApplication.getInstance().getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is unavailable.
		if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = MyApplication.getInstance().getFilesDir();
		}
		// mkdirs returns false when the directory already exists; the result is ignored.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
