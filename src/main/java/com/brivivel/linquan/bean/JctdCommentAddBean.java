/*
 * Carries the fields of an add-comment request: the content being commented on, the site and user,
 * a reply id, a relationship code and the text.
 */
package com.brivivel.linquan.bean;

/** 发表评论请求 */
public class JctdCommentAddBean {

	/**
	 * A primitive int, so it is 0 when unset, unlike the boxed ids.
	 */
	private int contentId;
	private Integer siteId;
	private Integer userId;
	/**
	 * Boxed, so it stays null unless a reply target is set.
	 */
	private Integer replyId;
	private int relationship;
	private String txt;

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

	public Integer getReplyId() {
		return replyId;
	}

	public void setReplyId(Integer replyId) {
		this.replyId = replyId;
	}

	public int getRelationship() {
		return relationship;
	}

	public void setRelationship(int relationship) {
		this.relationship = relationship;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}
}
