/*
 * Request with one primitive content id, sent as 0 if never set.
 */
package com.brivivel.linquan.bean;

/** 话题内容请求 */
public class jctdTopicContReqBean {

	private int contentId;

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}
}
