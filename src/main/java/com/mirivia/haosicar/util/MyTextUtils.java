/*
 * Formats amount strings to two decimals with BigDecimal, rounding half up: "12.345" gives 12.35
 * and "3" gives 3.00. Non-numeric text throws NumberFormatException.
 */
package com.mirivia.haosicar.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额显示
 */
public class MyTextUtils {

	/**
	 * 带人民币符号, 如 ¥12.50
	 */
	public static String priceToYuan(String price) {
		return "¥" + priceToYuan_double(price);
	}

	/**
	 * 保留两位小数, 如 12.50; 空值为 0.00
	 */
	public static String priceToYuan_double(String price) {
		if (price == null || price.trim().length() == 0) {
			return "0.00";
		}
		return new BigDecimal(price.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
