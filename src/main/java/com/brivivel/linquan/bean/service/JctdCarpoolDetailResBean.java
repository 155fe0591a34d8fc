/*
 * Full carpool entry. It holds an image list, a primitive poster id and vote counts, car
 * description strings, a primitive mode, and route and time strings. Every numeric field reads 0
 * when absent from the parsed data.
 */
package com.brivivel.linquan.bean.service;

import java.util.List;

/** 拼车详情 */
public class JctdCarpoolDetailResBean {

	/**
	 * Image strings; may be null when the data had none.
	 */
	private List<String> imgList;
	/**
	 * Primitive, so a missing poster id becomes 0, not null.
	 */
	private int userId;
	/**
	 * Vote counters kept as ints.
	 */
	private int ups;
	private int downs;
	private String carDetail;
	/**
	 * Same primitive mode field as JctdCarpoolAddBean, so values set when posting can be compared
	 * here directly.
	 */
	private int carpoolMode;
	private String startPoint;
	private String endPoint;
	/**
	 * Plain text, the same representation used when posting.
	 */
	private String startTime;
	private String carNumber;
	private String carBrand;

	public List<String> getImgList() {
		return imgList;
	}

	public void setImgList(List<String> imgList) {
		this.imgList = imgList;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getUps() {
		return ups;
	}

	public void setUps(int ups) {
		this.ups = ups;
	}

	public int getDowns() {
		return downs;
	}

	public void setDowns(int downs) {
		this.downs = downs;
	}

	public String getCarDetail() {
		return carDetail;
	}

	public void setCarDetail(String carDetail) {
		this.carDetail = carDetail;
	}

	public int getCarpoolMode() {
		return carpoolMode;
	}

	public void setCarpoolMode(int carpoolMode) {
		this.carpoolMode = carpoolMode;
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

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public String getCarBrand() {
		return carBrand;
	}

	public void setCarBrand(String carBrand) {
		this.carBrand = carBrand;
	}
}
