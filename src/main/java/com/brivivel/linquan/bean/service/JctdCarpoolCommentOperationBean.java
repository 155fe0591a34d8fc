/*
 * Request that targets one carpool comment for deletion or voting. It gives the comment id, its
 * carpool id and the acting site and user ids.
 */
package com.brivivel.linquan.bean.service;

/** 拼车评论删除/顶踩请求 */
public class JctdCarpoolCommentOperationBean {

	/**
	 * Boxed and nullable, while carpoolingId below is a primitive that falls back to 0.
	 */
	private Integer commentId;
	private int carpoolingId;
	private Integer siteId;
	private Integer userId;

	public Integer getCommentId() {
		return commentId;
	}

	public void setCommentId(Integer commentId) {
		this.commentId = commentId;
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
