/*
 * Paged request for one user's own posts, keyed by house, site and user ids; null ids are omitted
 * from the JSON.
 */
package com.brivivel.linquan.bean;

/** 我的发布查询请求 */
public class JctdQueryUserArticleBean {

	private Integer houseId;
	private Integer siteId;
	private Integer userId;
	/**
	 * Primitive, so it is sent as 0 when the caller never sets it.
	 */
	private int pageNo;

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

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}
}
