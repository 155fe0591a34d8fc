/*
 * Holds a generic operation result as a boolean status, an int result code and a user id.
 */
package com.brivivel.linquan.bean;

/** 通用操作结果 (status/result/userId) */
public class JctdCommonResponseBean {

	private boolean status;
	private int result;
	/**
	 * Boxed, so it stays null when the response carries no user id.
	 */
	private Integer userId;

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}
}
