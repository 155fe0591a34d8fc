/*
 * Request pairing a site id, building and house strings with a verification string. There is no
 * validation; each value is passed through as text.
 */
package com.brivivel.linquan.bean;

/** 注册验证校验请求 (id 为小区 id) */
public class JctdVerificationCheckBean {

	private Integer id;
	/**
	 * Building and house are Strings, so identifiers that are not numeric pass through unchanged.
	 */
	private String building;
	private String house;
	private String verification;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getBuilding() {
		return building;
	}

	public void setBuilding(String building) {
		this.building = building;
	}

	public String getHouse() {
		return house;
	}

	public void setHouse(String house) {
		this.house = house;
	}

	public String getVerification() {
		return verification;
	}

	public void setVerification(String verification) {
		this.verification = verification;
	}
}
