/*
 * One bean covers both charge list and charge detail requests. Paging, location strings, ids,
 * login strings, a status code and an optional chargeId all sit together. Each call fills only the
 * fields it needs: null references drop out of the JSON, but the primitive pageNo, pageSize and
 * status are always sent, as 0 when unset.
 */
package com.brivivel.linquan.bean.service;

/** 缴费列表/详情请求 */
public class JctdChargeListReqBean {

	private int pageNo;
	/**
	 * Defaults to 0 like pageNo when the request is for a detail rather than a page.
	 */
	private int pageSize;
	private String building;
	private String house;
	private Integer houseId;
	/**
	 * A plain String, serialized whenever it is non-null.
	 */
	private String password;
	private Integer siteId;
	private Integer userId;
	private String telephone;
	/**
	 * Primitive, so a request that does not filter by status still sends 0.
	 */
	private int status;
	/**
	 * Boxed, so a list request can leave it null and omit it, while a detail request sets it.
	 */
	private Integer chargeId;

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public String getBuilding() {
		return building;
	}

	public void setBuilding(String building) {
		this.building = building;
	}

	public String getHouse() {
		return house;
	}

	public void setHouse(String house) {
		this.house = house;
	}

	public Integer getHouseId() {
		return houseId;
	}

	public void setHouseId(Integer houseId) {
		this.houseId = houseId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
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

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Integer getChargeId() {
		return chargeId;
	}

	public void setChargeId(Integer chargeId) {
		this.chargeId = chargeId;
	}
}
