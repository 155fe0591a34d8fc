/*
 * Request to delete one carpool entry, identified by a primitive id, plus house, site and user ids
 * that may be null.
 */
package com.brivivel.linquan.bean.service;

/** 删除拼车请求 */
public class JctdCarpoolDeleteBean {

	private int carpoolingId;
	private Integer houseId;
	private Integer siteId;
	private Integer userId;

	public int getCarpoolingId() {
		return carpoolingId;
	}

	public void setCarpoolingId(int carpoolingId) {
		this.carpoolingId = carpoolingId;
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
