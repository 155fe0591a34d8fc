/*
 * Paged carpool list request. pageNo and pageSize are primitives, so both are sent as 0 unless
 * set. The site, house and user filters are Integer and drop out when null.
 */
package com.brivivel.linquan.bean.service;

/** 拼车列表请求 */
public class JctdCarpoolListReqBean {

	private int pageNo;
	private Integer siteId;
	private Integer houseId;
	/**
	 * A caller that never sets this sends 0 as the page size.
	 */
	private int pageSize;
	private Integer userId;

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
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

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}
}
