/*
 * One row of the topic list. It has primitive ids and counters, display strings, a release date
 * and an inline list of JctdCommentBean replies. Numeric fields default to 0 when absent.
 */
package com.brivivel.linquan.bean;

import java.util.Date;
import java.util.List;

/** 话题列表项 */
public class JctdTopicListResBean {

	/**
	 * Primitive content id of this row.
	 */
	private int contentId;
	private String title;
	private String origin;
	/**
	 * Mutable Date kept by reference.
	 */
	private Date releaseDate;
	private int ups;
	private int downs;
	private int contentType;
	private String titleImg;
	private String description;
	/**
	 * A separate count field. Nothing in this bean ties it to commentList's size, so the two can
	 * differ.
	 */
	private int comments;
	private String userName;
	private String txt;
	/**
	 * May be null or hold fewer entries than the comments count; callers should check for null
	 * before iterating.
	 */
	private List<JctdCommentBean> commentList;

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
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

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public String getTitleImg() {
		return titleImg;
	}

	public void setTitleImg(String titleImg) {
		this.titleImg = titleImg;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public List<JctdCommentBean> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<JctdCommentBean> commentList) {
		this.commentList = commentList;
	}
}
