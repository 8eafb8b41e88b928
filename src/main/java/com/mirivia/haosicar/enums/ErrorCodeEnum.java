/*
 * Maps error-code strings to messages for the user and shows them either in a given TextView or as
 * a short Toast. The code in a ResultBean is matched against the constant names, so it must equal
 * a name such as SESSION_INVALID exactly.
 */
package com.mirivia.haosicar.enums;

import android.app.Activity;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivia.haosicar.bo.util.ResultBean;

/**
 * 错误码及提示信息
 */
public enum ErrorCodeEnum {

	// 客户端 (Http) 产生
	NO_NETWORK("网络不可用，请检查网络连接"),
	NO_REQUEST_DATA("服务器无响应，请稍后再试"),
	DATA_EXCEPTION("数据异常"),
	SYSTEM_EXCEPTION("系统异常，请稍后再试"),
	URL_INVALID("请求地址无效"),

	// 服务端返回
	PARAM_ERROR("参数错误"),
	SIGN_ERROR("签名验证失败"),
	LOGIN_ERROR("用户名或密码错误"),
	SESSION_INVALID("登录已失效，请重新登录"),
	OLD_PWD_ERROR("原密码错误"),
	ADDRESS_NOT_EXIST("配送地址不存在"),
	PRODUCT_NOT_EXIST("商品不存在"),
	ORDER_NOT_EXIST("订单不存在");

	private static final String UNKNOWN_MSG = "未知错误";

	private final String msg;

	private ErrorCodeEnum(String msg) {
		this.msg = msg;
	}

	/**
	 * 错误码对应的提示信息, 未知错误码返回"未知错误"
	 */
	private static String msgOf(String errorCode) {
		// Linear search with an exact, case-sensitive name match. A null code or a code in other
		// letter case, such as "session_invalid", falls through to the unknown message.
		for (ErrorCodeEnum e : values()) {
			if (e.name().equals(errorCode)) {
				return e.msg;
			}
		}
		return UNKNOWN_MSG;
	}

	/**
	 * 在错误提示控件中显示
	 */
	public static void showErrorMsg(ResultBean<?> result, Activity activity, TextView textView) {
		textView.setText(msgOf(result.getErrorCode()));
	}

	/**
	 * Toast 显示
	 */
	public static void showErrorMsg(ResultBean<?> result, Activity activity) {
		Toast.makeText(activity, msgOf(result.getErrorCode()), Toast.LENGTH_SHORT).show();
	}
}
