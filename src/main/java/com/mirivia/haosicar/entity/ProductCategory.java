package com.mirivia.haosicar.entity;

import java.util.List;

/**
 * 商品分类
 */
public class ProductCategory {

	/**
	 * 分类名称
	 */
	private String typeName;

	/**
	 * 分类编码
	 */
	private String typeCode;

	/**
	 * 分类下的商品
	 */
	private List<Product> productList;

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	/**
	 * Each category carries its own nested list of products.
	 */
	public List<Product> getProductList() {
		return productList;
	}

	public void setProductList(List<Product> productList) {
		this.productList = productList;
	}

}
