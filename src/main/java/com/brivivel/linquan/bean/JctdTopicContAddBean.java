/*
 * Request body for posting a topic. Three Integer ids identify place and author. A primitive
 * contentType selects the kind of post, and text fields hold the title, body and author name.
 * Images come as a list of strings plus one separate titleImg string. Null fields are omitted on
 * serialization.
 */
package com.brivivel.linquan.bean;

import java.util.List;

/** 发布话题请求 */
public class JctdTopicContAddBean {

	private Integer siteId;
	private Integer houseId;
	private Integer userId;
	/**
	 * Primitive int: defaults to 0 when unset and is always written.
	 */
	private int contentType;
	private String title;
	private String txt;
	private String userName;
	/**
	 * Body images; kept apart from titleImg, which holds a single value.
	 */
	private List<String> contentImgList;
	/**
	 * Separate from contentImgList; setting one does not fill the other.
	 */
	private String titleImg;

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

	public Integer getHouseId() {
		return houseId;
	}

	public void setHouseId(Integer houseId) {
		this.houseId = houseId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public List<String> getContentImgList() {
		return contentImgList;
	}

	public void setContentImgList(List<String> contentImgList) {
		this.contentImgList = contentImgList;
	}

	public String getTitleImg() {
		return titleImg;
	}

	public void setTitleImg(String titleImg) {
		this.titleImg = titleImg;
	}
}
