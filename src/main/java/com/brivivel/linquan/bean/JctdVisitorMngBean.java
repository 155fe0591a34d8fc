/*
 * Visitor registration request: three Integer ids, the visitor's name, a car flag, a primitive
 * gender code and a goal string.
 */
package com.brivivel.linquan.bean;

/** 访客登记请求 */
public class JctdVisitorMngBean {

	private Integer siteId;
	private Integer houseId;
	private Integer userId;
	private String visitorName;
	/**
	 * Primitive boolean defaulting to false. The getter is named getCar rather than isCar;
	 * fastjson still maps it to the property "car".
	 */
	private boolean car;
	/**
	 * Primitive int, so an unset gender is sent as 0.
	 */
	private int gender;
	/**
	 * Free-text goal; null when not set.
	 */
	private String goal;

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

	public Integer getHouseId() {
		return houseId;
	}

	public void setHouseId(Integer houseId) {
		this.houseId = houseId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getVisitorName() {
		return visitorName;
	}

	public void setVisitorName(String visitorName) {
		this.visitorName = visitorName;
	}

	public boolean getCar() {
		return car;
	}

	public void setCar(boolean car) {
		this.car = car;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getGoal() {
		return goal;
	}

	public void setGoal(String goal) {
		this.goal = goal;
	}
}
