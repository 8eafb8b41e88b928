/*
 * Data holder for a version-check result: the latest name, whether an update exists and whether it
 * is mandatory, the notes and the package address. Setters store values as given and getters
 * return them, including the notes list itself, so nothing is validated here.
 */
package com.mirivia.haosicar.update;

import java.util.List;

/**
 * 版本更新信息
 */
public class UpdateBean {

	/**
	 * 最新版本名
	 */
	private String versionName;

	/**
	 * 是否必须更新
	 */
	private boolean mustUpdate;

	/**
	 * 是否有新版本
	 */
	private boolean needUpdate;

	/**
	 * 更新说明: [标题, "内容|内容"]
	 */
	private List<String> updateInfo;

	/**
	 * 安装包地址
	 */
	private String updateUrl;

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public boolean isMustUpdate() {
		return mustUpdate;
	}

	public void setMustUpdate(boolean mustUpdate) {
		this.mustUpdate = mustUpdate;
	}

	public boolean isNeedUpdate() {
		return needUpdate;
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}

	public List<String> getUpdateInfo() {
		return updateInfo;
	}

	public void setUpdateInfo(List<String> updateInfo) {
		this.updateInfo = updateInfo;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

}
