package com.mirivia.haosicar.entity;

/**
 * 购物车商品
 */
public class CartEntity {

	private String id;

	/**
	 * 名称
	 */
	private String name;

	/**
	 * 图片
	 */
	private String photo;

	/**
	 * 数量
	 */
	private String count;

	/**
	 * 单价
	 */
	private String price;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	/**
	 * Both count and price are strings and must be parsed before doing arithmetic. For example,
	 * "3" and "2.50" give a line total of 7.50.
	 */
	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

}
