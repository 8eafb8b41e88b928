package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush SDK (a push service that cannot be had here): the calls
 * MyApplication makes, doing nothing, so the app starts without the push service.
 */
public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void setLatestNotificationNumber(Context context, int maxNum) {
	}
}
