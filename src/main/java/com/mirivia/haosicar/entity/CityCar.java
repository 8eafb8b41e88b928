package com.mirivia.haosicar.entity;

/**
 * 城市下的餐车
 */
public class CityCar {

	/**
	 * 名称
	 */
	private String name;

	/**
	 * 编号
	 */
	private String code;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Both fields are strings as parsed from JSON.
	 */
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
