/*
 * Keeps the app's custom push permission name as a single constant.
 */
package com.mirivia.haosicar;

/**
 * 记录一些manifest中自定义的属性
 */
public final class Manifest
{
	public static final class permission
	{
		/**
		 * 极光推送
		 */
		public static final String JPUSH_MESSAGE = "com.mirivia.haosicar.permission.JPUSH_MESSAGE";
	}
}
