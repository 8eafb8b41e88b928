/*
 * Plain holder for one commission entry. Every field, including the time, type code and amount, is
 * kept as a String and passed through unchanged by its getters and setters, so callers do any
 * parsing or formatting.
 */
package com.mirivia.haosicar.entity;

/**
 * 佣金明细
 */
public class UserYongJin {

	/**
	 * 标题
	 */
	private String title;

	/**
	 * 时间(秒)
	 */
	private String createTime;

	/**
	 * 类型: 1 收入, 2 支出
	 */
	private String type;

	/**
	 * 金额
	 */
	private String price;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

}
