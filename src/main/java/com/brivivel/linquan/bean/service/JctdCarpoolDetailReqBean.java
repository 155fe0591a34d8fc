/*
 * Detail lookup request; the carpool id is primitive (0 by default) and the site id nullable.
 */
package com.brivivel.linquan.bean.service;

/** 拼车详情请求 */
public class JctdCarpoolDetailReqBean {

	private int carpoolingId;
	private Integer siteId;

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
}
