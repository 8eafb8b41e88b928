package com.mirivia.haosicar.entity;

import java.util.List;

/**
 * 产品详情
 */
public class ShowProduct {

	/**
	 * 名称
	 */
	private String name;

	/**
	 * 图片, 多张以|分隔
	 */
	private String photo;

	/**
	 * 描述
	 */
	private String desc;

	/**
	 * 所需原料
	 */
	private List<Product> purchaseList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Several images are joined by '|'. String.split takes a regex, so split on "\\|". For
	 * example, "a.jpg|b.jpg" gives two images.
	 */
	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public List<Product> getPurchaseList() {
		return purchaseList;
	}

	public void setPurchaseList(List<Product> purchaseList) {
		this.purchaseList = purchaseList;
	}

}
