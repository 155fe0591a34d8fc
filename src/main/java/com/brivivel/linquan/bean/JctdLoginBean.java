/*
 * Carries a login request: telephone, password and device token, all Strings that stay null until
 * set.
 */
package com.brivivel.linquan.bean;

/** 登录请求 */
public class JctdLoginBean {

	private String telephone;
	private String password;
	private String deviceToken;

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
}
