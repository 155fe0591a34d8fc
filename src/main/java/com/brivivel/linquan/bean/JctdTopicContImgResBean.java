/*
 * One image entry of a topic: an image string and its description text, both nullable.
 */
package com.brivivel.linquan.bean;

/** 话题内容图片 */
public class JctdTopicContImgResBean {

	private String contentImg;
	private String description;

	public String getContentImg() {
		return contentImg;
	}

	public void setContentImg(String contentImg) {
		this.contentImg = contentImg;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
