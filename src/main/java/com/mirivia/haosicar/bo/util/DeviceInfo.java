package com.mirivia.haosicar.bo.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 设备与版本信息
 */
public class DeviceInfo {

	/**
	 * 当前应用的版本名
	 */
	public static String versionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Falls back to an empty version name so that userAgent still builds a string.
			return "";
		}
	}

	/**
	 * 请求用的 User-Agent
	 */
	public static String userAgent(Context context) {
		// The result has the form "Haosicar/<versionName> (Android <release>; <model>)".
		return "Haosicar/" + versionName(context) + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}
}
