/*
 * Opens the private preferences file named Function once per instance, and GetConfig hands out
 * that same SharedPreferences object.
 */
package com.mirivia.haosicar.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置 (SharedPreferences "Function")
 */
public class SharedConfig {

	private SharedPreferences sp;

	public SharedConfig(Context context) {
		sp = context.getSharedPreferences("Function", Context.MODE_PRIVATE);
	}

	public SharedPreferences GetConfig() {
		return sp;
	}
}
