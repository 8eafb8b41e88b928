package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory (a billing service that cannot be had here).
 * WeChat counts as not installed unless a test's own call to setInstalled says otherwise;
 * the last request sent is kept in lastReq.
 */
public class WXAPIFactory {

	private static boolean installed = false;
	public static PayReq lastReq;

	public static void setInstalled(boolean isInstalled) {
		installed = isInstalled;
	}

	/**
	 * Ignores appId and checkSignature, unlike the WeChat SDK.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean isWXAppInstalled() {
				return installed;
			}

			@Override
			public boolean registerApp(String appId) {
				return installed;
			}

			@Override
			public boolean sendReq(PayReq req) {
				lastReq = req;
				return installed;
			}
		};
	}
}
