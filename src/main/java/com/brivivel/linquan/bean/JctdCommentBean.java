/*
 * Holds one comment as a plain bean: its id, the author's id and name, a relationship code, the
 * reply name, the text, the release time, up and down counts, and the user's image.
 */
package com.brivivel.linquan.bean;

import java.util.Date;

/** 评论 */
public class JctdCommentBean {

	private Integer commentId;
	private Integer userId;
	private int relationship;
	private String userName;
	private String replyName;
	private String txt;
	/**
	 * java.util.Date is mutable and the getter returns the stored instance, so changing the
	 * returned value changes this bean.
	 */
	private Date releaseDate;
	/**
	 * Primitive counts are 0 when unset, while the boxed ids are null.
	 */
	private int ups;
	private int downs;
	private String userImg;

	public Integer getCommentId() {
		return commentId;
	}

	public void setCommentId(Integer commentId) {
		this.commentId = commentId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public int getRelationship() {
		return relationship;
	}

	public void setRelationship(int relationship) {
		this.relationship = relationship;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getReplyName() {
		return replyName;
	}

	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public Date getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(Date releaseDate) {
		this.releaseDate = releaseDate;
	}

	public int getUps() {
		return ups;
	}

	public void setUps(int ups) {
		this.ups = ups;
	}

	public int getDowns() {
		return downs;
	}

	public void setDowns(int downs) {
		this.downs = downs;
	}

	public String getUserImg() {
		return userImg;
	}

	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}
}
