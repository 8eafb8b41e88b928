package com.mirivia.haosicar.bo.util;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名: 参数按 key 排序 (不含 sign 和空值), 拼成 k1=v1&k2=v2 后取 MD5 (小写十六进制)
 */
public class AuthUtil {

	public static String auth(Map<String, String> params) {
		// TreeMap orders keys by natural String order, so the signature does not depend on the
		// caller's map iteration order.
		TreeMap<String, String> sorted = new TreeMap<String, String>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// For example, {b=2, a=1, sign=x, c=null} becomes "a=1&b=2" before hashing.
			if ("sign".equals(entry.getKey()) || entry.getKey() == null || entry.getValue() == null) {
				continue;
			}
			sorted.put(entry.getKey(), entry.getValue());
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : sorted.entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(entry.getKey()).append("=").append(entry.getValue());
		}
		return md5(sb.toString());
	}

	private static String md5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : bytes) {
				// Masking gives each byte two lowercase hex digits, so the digest is always 32
				// characters long.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Checked exceptions from the digest lookup or the encoding are rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
}
