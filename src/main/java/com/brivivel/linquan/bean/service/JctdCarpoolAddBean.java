/*
 * Request for publishing a carpool. Three Integer ids identify place and poster, and strings
 * describe the car, route and start time. It also carries a list of image strings and a primitive
 * carpoolMode. Only null reference fields are omitted from the JSON.
 */
package com.brivivel.linquan.bean.service;

import java.util.List;

/** 发布拼车请求 */
public class JctdCarpoolAddBean {

	private Integer siteId;
	private Integer houseId;
	private Integer userId;
	private String carBrand;
	private String carDetail;
	/**
	 * Car plate text, passed through with no format check.
	 */
	private String carNumber;
	private String startPoint;
	private String endPoint;
	/**
	 * A String, not a Date, so the time text is sent exactly as set, with no parsing.
	 */
	private String startTime;
	/**
	 * Stored by reference; later changes to the caller's list are visible here.
	 */
	private List<String> imgList;
	/**
	 * Primitive, so 0 is sent whenever the caller does not set a mode.
	 */
	private int carpoolMode;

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

	public String getCarBrand() {
		return carBrand;
	}

	public void setCarBrand(String carBrand) {
		this.carBrand = carBrand;
	}

	public String getCarDetail() {
		return carDetail;
	}

	public void setCarDetail(String carDetail) {
		this.carDetail = carDetail;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public String getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(String startPoint) {
		this.startPoint = startPoint;
	}

	public String getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(String endPoint) {
		this.endPoint = endPoint;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public List<String> getImgList() {
		return imgList;
	}

	public void setImgList(List<String> imgList) {
		this.imgList = imgList;
	}

	public int getCarpoolMode() {
		return carpoolMode;
	}

	public void setCarpoolMode(int carpoolMode) {
		this.carpoolMode = carpoolMode;
	}
}
