/*
 * Repair request: three Integer ids, a title, a requested time, a description and image strings.
 * Values pass through unchanged, and null fields are left out of fastjson output.
 */
package com.brivivel.linquan.bean;

import java.util.List;

/** 报修请求 */
public class JctdRepairMngBean {

	private Integer siteId;
	private Integer houseId;
	private Integer userId;
	private String title;
	/**
	 * Kept as a plain String, so no date parsing or format check happens in this bean; whatever
	 * text the caller sets is sent.
	 */
	private String repairTime;
	private String description;
	/**
	 * Stored by reference; the getter returns the same list the setter was given.
	 */
	private List<String> contentImgList;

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRepairTime() {
		return repairTime;
	}

	public void setRepairTime(String repairTime) {
		this.repairTime = repairTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<String> getContentImgList() {
		return contentImgList;
	}

	public void setContentImgList(List<String> contentImgList) {
		this.contentImgList = contentImgList;
	}
}
