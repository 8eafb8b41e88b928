/*
 * Only stores the Context passed in; it has no other members.
 */
package com.mirivia.haosicar.util;

import android.content.Context;

/**
 * 网络工具
 */
public class NetWorkUtils {

	private Context mContext;

	public NetWorkUtils(Context context) {
		mContext = context;
	}
}
