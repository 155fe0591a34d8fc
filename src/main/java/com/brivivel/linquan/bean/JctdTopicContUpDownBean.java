/*
 * One up/down request can target either a topic or a carpool entry. It has a primitive field for
 * each target id, plus the site and user ids.
 */
package com.brivivel.linquan.bean;

/** 话题/拼车 顶踩请求 */
public class JctdTopicContUpDownBean {

	/**
	 * Topic target. When the request is about a carpool instead, this stays 0 and is still
	 * serialized.
	 */
	private int contentId;
	/**
	 * Carpool target; defaults to 0 in the same way when unused.
	 */
	private int carpoolingId;
	private Integer siteId;
	private Integer userId;

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public int getCarpoolingId() {
		return carpoolingId;
	}

	public void setCarpoolingId(int carpoolingId) {
		this.carpoolingId = carpoolingId;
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
