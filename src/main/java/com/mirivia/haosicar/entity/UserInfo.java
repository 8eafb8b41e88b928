package com.mirivia.haosicar.entity;

/**
 * 当前登录用户
 */
public class UserInfo {

	/**
	 * userId and sessionId are sent together with the user-scoped requests shown, such as getArea,
	 * saveAddress and modifyPwd.
	 */
	private String userId;

	private String sessionId;

	/**
	 * 身份: 1 创业合伙人, 2 城市合伙人
	 */
	private String identity;

	/**
	 * 餐车编号/城市编号
	 */
	private String code;

	/**
	 * 头像
	 */
	private String photo;

	/**
	 * 图片地址前缀
	 */
	private String haosiAppRoot;

	/**
	 * 采购门店
	 */
	private String purchaseStoreId;

	private String homeTel;

	private String purchaseTel;

	private String agentTel;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * The identity values are strings, so compare them as text, "1" or "2". The meaning of code
	 * depends on which identity is set.
	 */
	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	/**
	 * This prefix is combined with the image paths returned for photos.
	 */
	public String getHaosiAppRoot() {
		return haosiAppRoot;
	}

	public void setHaosiAppRoot(String haosiAppRoot) {
		this.haosiAppRoot = haosiAppRoot;
	}

	public String getPurchaseStoreId() {
		return purchaseStoreId;
	}

	public void setPurchaseStoreId(String purchaseStoreId) {
		this.purchaseStoreId = purchaseStoreId;
	}

	public String getHomeTel() {
		return homeTel;
	}

	public void setHomeTel(String homeTel) {
		this.homeTel = homeTel;
	}

	public String getPurchaseTel() {
		return purchaseTel;
	}

	public void setPurchaseTel(String purchaseTel) {
		this.purchaseTel = purchaseTel;
	}

	public String getAgentTel() {
		return agentTel;
	}

	public void setAgentTel(String agentTel) {
		this.agentTel = agentTel;
	}

}
