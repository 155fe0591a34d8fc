/*
 * Carries a delete-comment request that names the comment, its content, the site and the user.
 */
package com.brivivel.linquan.bean;

/** 删除评论请求 */
public class JctdCommentDeleteBean {

	private Integer commentId;
	/**
	 * contentId is a primitive int that is 0 when unset; the other ids are boxed and stay null.
	 */
	private int contentId;
	private Integer siteId;
	private Integer userId;

	public Integer getCommentId() {
		return commentId;
	}

	public void setCommentId(Integer commentId) {
		this.commentId = commentId;
	}

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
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
