/*
 * Keeps only the resultStatus entry of the raw result map; it is null when that entry is absent.
 */
package com.mirivia.haosicar.utilalipay;

import java.util.Map;

/**
 * 支付宝支付结果
 */
public class PayResult {

	private String resultStatus;

	public PayResult(Map<String, String> rawResult) {
		resultStatus = rawResult.get("resultStatus");
	}

	/**
	 * 9000 表示支付成功
	 */
	public String getResultStatus() {
		return resultStatus;
	}
}
