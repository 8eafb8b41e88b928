package com.mirivia.haosicar.entity;

/**
 * 确认订单信息
 */
public class OrderConfirmMsg {

	/**
	 * 默认配送地址
	 */
	private Address address;

	/**
	 * This is the same Serializable Address used by the address screens.
	 */
	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

}
