/*
 * Returns the external storage root path with a trailing slash when storage is mounted, and null
 * otherwise.
 */
package com.gardenix.util;

import android.os.Environment;

public class Utils {
	
	/**
	 * 获取SD卡的路径
	 * 
	 * @return
	 */
	public static String getSDCardAbsolutePath() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED) ? Environment
				.getExternalStorageDirectory().getPath() + "/" : null;
	}
}
