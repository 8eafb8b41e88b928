/*
 * Static helpers for the external storage root: a writability check based on the mounted state,
 * and the image cache directory, which is created with its parents when missing.
 */
package com.mirivia.haosicar.util;

import android.os.Environment;

import java.io.File;

/**
 * 外部存储 (SD卡)
 */
public class ExternalStorage {

	/**
	 * SD卡是否可写
	 */
	public static boolean isWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 图片缓存目录
	 */
	public static File getImgCachePath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "haosicar/imgcache");
		dir.mkdirs();
		return dir;
	}
}
