package com.mirivia.haosicar.entity;

/**
 * 采购排行
 */
public class RankingEntity {

	/**
	 * 用户名
	 */
	private String username;

	/**
	 * 采购金额
	 */
	private String price;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * The purchase amount is a string as parsed from JSON.
	 */
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

}
