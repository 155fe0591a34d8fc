/*
 * Carries a head-advert request holding only a site id, which stays null until set.
 */
package com.brivivel.linquan.bean;

/** 头部广告请求 */
public class JctdHeadAdvReqBean {

	private Integer siteId;

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}
}
