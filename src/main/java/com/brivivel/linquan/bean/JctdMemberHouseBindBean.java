/*
 * Carries a house-binding request: the building and house as strings rather than ids, the password
 * and telephone, a role code, the site id and a verification value.
 */
package com.brivivel.linquan.bean;

/** 绑定房屋请求 */
public class JctdMemberHouseBindBean {

	private String building;
	private String house;
	private String password;
	private String telephone;
	/**
	 * role is a primitive int that is 0 when unset, while siteId is boxed and stays null.
	 */
	private int role;
	private Integer siteId;
	private String verification;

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

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

	public String getVerification() {
		return verification;
	}

	public void setVerification(String verification) {
		this.verification = verification;
	}
}
