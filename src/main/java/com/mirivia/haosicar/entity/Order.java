package com.mirivia.haosicar.entity;

import java.util.List;

/**
 * 采购订单
 */
public class Order {

	/**
	 * 状态: 1,2,3,4,-1,-2
	 */
	private String status;

	/**
	 * 下单时间(秒)
	 */
	private String createTime;

	/**
	 * 联系人
	 */
	private String contactName;

	/**
	 * 联系电话
	 */
	private String contactTel;

	/**
	 * 省
	 */
	private String province;

	/**
	 * 市
	 */
	private String city;

	/**
	 * 区
	 */
	private String area;

	/**
	 * 详细地址
	 */
	private String address;

	/**
	 * 订单商品
	 */
	private List<Product> productList;

	/**
	 * 商品总价
	 */
	private String totalPrice;

	/**
	 * 运费
	 */
	private String mailFee;

	/**
	 * The status values, including the negative ones, are strings, so compare them as text, for
	 * example "-1".
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * createTime is in seconds. Multiply it by 1000 before using it where milliseconds are
	 * expected.
	 */
	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactTel() {
		return contactTel;
	}

	public void setContactTel(String contactTel) {
		this.contactTel = contactTel;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Each entry is an order line; it uses productName and num rather than name.
	 */
	public List<Product> getProductList() {
		return productList;
	}

	public void setProductList(List<Product> productList) {
		this.productList = productList;
	}

	/**
	 * totalPrice and mailFee are separate string fields; each must be parsed before any
	 * arithmetic.
	 */
	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getMailFee() {
		return mailFee;
	}

	public void setMailFee(String mailFee) {
		this.mailFee = mailFee;
	}

}
