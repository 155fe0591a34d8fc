/*
 * Account data bean that serves as both request and response. It holds ids, contact and login
 * strings, display data, and a list of bound houses as JctdBindHouseBean. Null fields are omitted
 * on serialization, so one instance can carry only the fields a given call needs.
 */
package com.brivivel.linquan.bean;

import java.util.List;

/** 用户信息 (请求与 queryUserInfo.do 回复) */
public class JctdUserInfoBean {

	/**
	 * Boxed, so a request without an id leaves it null and omits it.
	 */
	private Integer userId;
	private String telephone;
	/**
	 * A plain String field, written to the JSON like any other field whenever it is non-null.
	 */
	private String password;
	/**
	 * Verification string, kept alongside the password and sent the same way.
	 */
	private String verification;
	private String userName;
	/**
	 * Site the user belongs to; null when not set.
	 */
	private Integer siteId;
	private String userImg;
	/**
	 * List of bound houses, stored and returned by reference.
	 */
	private List<JctdBindHouseBean> houseList;

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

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

	public String getVerification() {
		return verification;
	}

	public void setVerification(String verification) {
		this.verification = verification;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

	public String getUserImg() {
		return userImg;
	}

	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}

	public List<JctdBindHouseBean> getHouseList() {
		return houseList;
	}

	public void setHouseList(List<JctdBindHouseBean> houseList) {
		this.houseList = houseList;
	}
}
