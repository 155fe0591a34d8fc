/*
 * Paged topic list request filtered by content type and site.
 */
package com.brivivel.linquan.bean;

/** 话题列表请求 */
public class JctdTopicListReqBean {

	/**
	 * Boxed here, unlike most beans in this package, so the type filter can be left null and drop
	 * out of the JSON.
	 */
	private Integer contentType;
	private int pageNo;
	private Integer siteId;

	public Integer getContentType() {
		return contentType;
	}

	public void setContentType(Integer contentType) {
		this.contentType = contentType;
	}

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
}
