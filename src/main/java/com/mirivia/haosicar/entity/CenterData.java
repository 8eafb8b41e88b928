/*
 * Bundles three groups of values shown on the member center home page: the owner's base data, plus
 * two fee and amount summaries. Every value is a String. The outer class and each nested type
 * implement Serializable, so a whole CenterData object graph can be serialized.
 */
package com.mirivia.haosicar.entity;

import java.io.Serializable;

/**
 * 会员中心首页车主信息,定价,推荐收益信息
 */
public class CenterData implements Serializable {
	
	/**
	 * Owner identity, city and plate number.
	 */
	private BaseData baseData;
	
	/**
	 * Shape is identical to TuijData; the two are kept as separate types so each can change on its
	 * own.
	 */
	private CityData cityData;
	
	private TuijData tuijData;

	public BaseData getBaseData() {
		return baseData;
	}

	public void setBaseData(BaseData baseData) {
		this.baseData = baseData;
	}

	public CityData getCityData() {
		return cityData;
	}

	public void setCityData(CityData cityData) {
		this.cityData = cityData;
	}

	public TuijData getTuijData() {
		return tuijData;
	}

	public void setTuijData(TuijData tuijData) {
		this.tuijData = tuijData;
	}

	/**
	 * Must stay Serializable; if it were not, serializing a CenterData that holds one would fail.
	 */
	public static class BaseData implements Serializable {
		/**
		 * 用户类型
		 */
		private String identity;
		/**
		 * 城市
		 */
		private String city;
		
		/**
		 * 车牌号
		 */
		private String carNum;

		public String getIdentity() {
			return identity;
		}

		public void setIdentity(String identity) {
			this.identity = identity;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getCarNum() {
			return carNum;
		}

		public void setCarNum(String carNum) {
			this.carNum = carNum;
		}
		
	}

	
	/**
	 * Both values stay Strings exactly as set, so callers must parse them before doing any
	 * arithmetic.
	 */
	public static class CityData implements Serializable {
		
		/**
		 * 已核商家数
		 */
		private String fees;
		
		/**
		 * 已核实收金额
		 */
		private String realPirce;

		public String getRealPirce() {
			return realPirce;
		}

		public void setRealPirce(String realPirce) {
			this.realPirce = realPirce;
		}

		public String getFees() {
			return fees;
		}

		public void setFees(String fees) {
			this.fees = fees;
		}
		
	}

	
	public static class TuijData implements Serializable {
		/**
		 * 已核商家数
		 */
		private String fees;
		
		/**
		 * 已核实收总金额
		 */
		private String realPirce;

		public String getRealPirce() {
			return realPirce;
		}

		public void setRealPirce(String realPirce) {
			this.realPirce = realPirce;
		}

		public String getFees() {
			return fees;
		}

		public void setFees(String fees) {
			this.fees = fees;
		}
		
	}

	
}
