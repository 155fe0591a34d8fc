/*
 * One row of the carpool list. It has a single image string, route and time text, primitive
 * counters, a mode and the entry id.
 */
package com.brivivel.linquan.bean.service;

/** 拼车列表项 */
public class JctdCarpoolListResBean {

	/**
	 * One image string per row, where the detail bean holds a list.
	 */
	private String carpoolImg;
	private String startPoint;
	private String endPoint;
	private String startTime;
	/**
	 * Count field only; the row carries no comment entries themselves.
	 */
	private int comments;
	/**
	 * Only ups appear here; the detail bean carries downs as well.
	 */
	private int ups;
	private int carpoolMode;
	/**
	 * Same field name and type as in the detail, delete and vote request beans, so the value can
	 * be copied into them directly.
	 */
	private int carpoolingId;

	public String getCarpoolImg() {
		return carpoolImg;
	}

	public void setCarpoolImg(String carpoolImg) {
		this.carpoolImg = carpoolImg;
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

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public int getUps() {
		return ups;
	}

	public void setUps(int ups) {
		this.ups = ups;
	}

	public int getCarpoolMode() {
		return carpoolMode;
	}

	public void setCarpoolMode(int carpoolMode) {
		this.carpoolMode = carpoolMode;
	}

	public int getCarpoolingId() {
		return carpoolingId;
	}

	public void setCarpoolingId(int carpoolingId) {
		this.carpoolingId = carpoolingId;
	}
}
