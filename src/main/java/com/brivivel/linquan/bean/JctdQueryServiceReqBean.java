/*
 * Paged query request; the primitive fields always reach the JSON, while the Integer ids are
 * dropped when null.
 */
package com.brivivel.linquan.bean;

/** 物业服务记录查询请求 */
public class JctdQueryServiceReqBean {

	/**
	 * Primitive int, so an unset value defaults to 0 and is still serialized. The Integer ids
	 * below can stay null instead.
	 */
	private int contentType;
	private Integer userId;
	private Integer siteId;
	private Integer houseId;
	/**
	 * Also defaults to 0 when never set.
	 */
	private int pageNo;

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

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

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}
}
