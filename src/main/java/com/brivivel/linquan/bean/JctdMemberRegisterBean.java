/*
 * Carries a registration request: telephone, activation code, user name and password, each a
 * String that stays null until set.
 */
package com.brivivel.linquan.bean;

/** 注册请求 */
public class JctdMemberRegisterBean {

	private String telephone;
	private String activeCode;
	private String username;
	private String password;

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getActiveCode() {
		return activeCode;
	}

	public void setActiveCode(String activeCode) {
		this.activeCode = activeCode;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
