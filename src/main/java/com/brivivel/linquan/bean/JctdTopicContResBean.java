/*
 * Full view of one topic. It holds a list of image entries, counters, text fields, the poster's
 * image string and a primitive userId. Every numeric field is primitive, so a value absent from
 * the parsed JSON reads as 0, not null.
 */
package com.brivivel.linquan.bean;

import java.util.ArrayList;
import java.util.Date;

/** 话题内容 */
public class JctdTopicContResBean {

	/**
	 * Declared as ArrayList, not List, so the setter only accepts an ArrayList and callers get
	 * that concrete type back.
	 */
	private ArrayList<JctdTopicContImgResBean> contentImg;
	private int contentType;
	private String origin;
	/**
	 * The setter stores the given Date object itself.
	 */
	private Date releaseDate;
	/**
	 * Counters as plain ints; a value absent from the parsed data stays 0.
	 */
	private int ups;
	private int downs;
	private String txt;
	private String title;
	private String titleImg;
	private String userImg;
	/**
	 * int here, while the request beans use Integer, so a missing user id shows up as 0.
	 */
	private int userId;

	public ArrayList<JctdTopicContImgResBean> getContentImg() {
		return contentImg;
	}

	public void setContentImg(ArrayList<JctdTopicContImgResBean> contentImg) {
		this.contentImg = contentImg;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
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

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleImg() {
		return titleImg;
	}

	public void setTitleImg(String titleImg) {
		this.titleImg = titleImg;
	}

	public String getUserImg() {
		return userImg;
	}

	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
