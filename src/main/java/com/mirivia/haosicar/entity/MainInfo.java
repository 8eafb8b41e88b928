/*
 * Holds the data for the main screen: a banner list, three product lists, the owner application
 * fees and two codes. Each list starts as an empty ArrayList, so getters return non-null lists
 * unless a setter passes null. Setters replace the list reference instead of copying into it.
 */
package com.mirivia.haosicar.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面首页信息
 */
public class MainInfo {
	/**
	 * Initialized here so callers can iterate without a null check when no data has been set.
	 */
	private List<Banner> bannerList= new ArrayList<Banner>();
	
	private List<Product> tjPurchase= new ArrayList<Product>();
	
	private List<Product> zxProduct= new ArrayList<Product>();
	
	private List<Product> lsPurchase= new ArrayList<Product>();
	
	/**
	 * 车主申请,提交资料费用
	 */
	private String startMailFee;
	
	/**
	 * 车主申请,通过信费
	 */
	private String mailFee;
	
	/**
	 * 招募代表免费，推荐码
	 */
	private String tjCode;
	
	/**
	 * 招募商家收费，注册码
	 */
	private String zxCode;

	public List<Banner> getBannerList() {
		return bannerList;
	}

	public void setBannerList(List<Banner> bannerList) {
		this.bannerList = bannerList;
	}

	public List<Product> getTjPurchase() {
		return tjPurchase;
	}

	public void setTjPurchase(List<Product> tjPurchase) {
		this.tjPurchase = tjPurchase;
	}

	public List<Product> getZxProduct() {
		return zxProduct;
	}

	public void setZxProduct(List<Product> zxProduct) {
		this.zxProduct = zxProduct;
	}

	public List<Product> getLsPurchase() {
		return lsPurchase;
	}

	public void setLsPurchase(List<Product> lsPurchase) {
		this.lsPurchase = lsPurchase;
	}

	public String getStartMailFee() {
		return startMailFee;
	}

	public void setStartMailFee(String startMailFee) {
		this.startMailFee = startMailFee;
	}

	public String getMailFee() {
		return mailFee;
	}

	public void setMailFee(String mailFee) {
		this.mailFee = mailFee;
	}

	public String getTjCode() {
		return tjCode;
	}

	public void setTjCode(String tjCode) {
		this.tjCode = tjCode;
	}

	public String getZxCode() {
		return zxCode;
	}

	public void setZxCode(String zxCode) {
		this.zxCode = zxCode;
	}
	
}
