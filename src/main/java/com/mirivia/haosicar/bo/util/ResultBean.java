package com.mirivia.haosicar.bo.util;

/**
 * 接口返回结果: {"result":"Y","data":...} 或 {"result":"N","errorCode":"..."}
 */
public class ResultBean<T> {

	/**
	 * Y 成功, N 失败
	 */
	private String result;

	/**
	 * 失败时的错误码
	 */
	private String errorCode;

	private T data;

	/**
	 * 分页: 下一页起始id, -1 表示没有更多
	 */
	private String nextStartId;

	public boolean isSuccess() {
		// Anything other than exactly "Y" counts as failure, including a missing result field
		// (null).
		return "Y".equals(result);
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	/**
	 * This is a string, so compare it with "-1" as text.
	 */
	public String getNextStartId() {
		return nextStartId;
	}

	public void setNextStartId(String nextStartId) {
		this.nextStartId = nextStartId;
	}

}
