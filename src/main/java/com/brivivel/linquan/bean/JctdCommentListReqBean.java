/*
 * Carries a paged comment-list request: content and carpooling ids, the site, and the page number
 * and size.
 */
package com.brivivel.linquan.bean;

/** 评论列表请求 (话题/拼车) */
public class JctdCommentListReqBean {

	private int contentId;
	private int carpoolingId;
	private Integer siteId;
	/**
	 * The paging fields and both content ids are primitives, so unset ones are 0; siteId is boxed
	 * and stays null.
	 */
	private int pageNo;
	private int pageSize;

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
}
