/*
 * Response item for one service record: its text, its release date and its replies as
 * JctdCommentBean entries.
 */
package com.brivivel.linquan.bean;

import java.util.Date;
import java.util.List;

/** 物业服务记录 */
public class JctdQueryServiceResBean {

	private List<JctdCommentBean> commentList;
	private String txt;
	/**
	 * The setter keeps the caller's mutable Date object itself, not a copy.
	 */
	private Date releaseDate;

	public List<JctdCommentBean> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<JctdCommentBean> commentList) {
		this.commentList = commentList;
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
}
