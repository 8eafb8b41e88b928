package com.mirivia.haosicar.entity;

/**
 * 商品(原料/产品), 订单中作为订单行
 */
public class Product {

	/**
	 * One class serves two uses. Catalogue entries fill name, photo, price and desc, while order
	 * lines fill productName and num.
	 */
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
	 * 单价
	 */
	private String price;

	/**
	 * 描述
	 */
	private String desc;

	/**
	 * 订单行: 商品名称
	 */
	private String productName;

	/**
	 * 订单行: 数量
	 */
	private String num;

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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

}
