/*
 * Single-field request body; telephone is written to JSON as given and left out while still null.
 */
package com.brivivel.linquan.bean;

/** 获取验证码请求 */
public class JctdPhoneBean {

	private String telephone;

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
}
