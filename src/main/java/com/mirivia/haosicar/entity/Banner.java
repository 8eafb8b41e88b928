package com.mirivia.haosicar.entity;

/**
 * 首页广告
 */
public class Banner {

	/**
	 * 图片
	 */
	private String img;

	/**
	 * 类型: 1 无动作, 2 网页
	 */
	private String type;

	/**
	 * 标题
	 */
	private String title;

	/**
	 * 网页地址
	 */
	private String url;

	public String getImg() {
		return img;
	}

	/**
	 * type and the other fields are strings as parsed from JSON, so compare type as text, for
	 * example "2".
	 */
	public void setImg(String img) {
		this.img = img;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
