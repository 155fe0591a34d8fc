/*
 * Request naming one piece of content to delete, plus the house, site and user ids sent with it.
 */
package com.brivivel.linquan.bean;

/** 删除话题请求 */
public class JctdTopicContDeleteBean {

	/**
	 * Primitive, so forgetting to set it sends 0, not a missing field.
	 */
	private int contentId;
	/**
	 * Also primitive, with the same default of 0.
	 */
	private int contentType;
	private Integer houseId;
	private Integer siteId;
	private Integer userId;

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public Integer getHouseId() {
		return houseId;
	}

	public void setHouseId(Integer houseId) {
		this.houseId = houseId;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}
}
