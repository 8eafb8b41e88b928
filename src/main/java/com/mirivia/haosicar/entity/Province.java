package com.mirivia.haosicar.entity;

import java.util.List;

/**
 * 省市区(省 -> 市 -> 区)
 */
public class Province {

	/**
	 * 名称
	 */
	private String name;

	/**
	 * 下一级
	 */
	private List<Province> child;

	/**
	 * The same type is used at all three levels. CreateNewAddress reads name at every level and
	 * child on provinces and cities.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Province> getChild() {
		return child;
	}

	public void setChild(List<Province> child) {
		this.child = child;
	}

}
