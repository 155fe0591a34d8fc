/*
 * Holds one news entry with the same ten fields and types as BBSItem, in the same mutable get/set
 * form, differing only in that pdate is declared and passed last. Each setter overwrites one field
 * with no validation.
 */
package com.brivivel.linquan.db.entity;

/**
 * 新闻类 Item
 */
public class NewsItem {
	
	private long id;
	private String title;
	private String content;
	private String who;
	private String imagePath;
	
	private int zanNum;
	private int bianNum;
	private int collectNum;
	/**
	 * type is a bare int with no allowed set enforced here; the constructor and setType accept any
	 * value, negative included.
	 */
	private int type;
	
	private long pdate; //发布时间
	

	/**
	 * The last parameter is pdate, after type. This differs from BBSItem, where pdate sits before
	 * the counters. Mixing up the two orders still compiles.
	 */
	public NewsItem(long id, String title, String content, String who,
			String imagePath, int zanNum, int bianNum, int collectNum,
			int type, long pdate) {
		super();
		this.id = id;
		this.title = title;
		this.content = content;
		this.who = who;
		this.imagePath = imagePath;
		this.zanNum = zanNum;
		this.bianNum = bianNum;
		this.collectNum = collectNum;
		this.type = type;
		this.pdate = pdate;
	}

	public long getId() {
		return id;
	}


	public void setId(long id) {
		this.id = id;
	}


	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public String getContent() {
		return content;
	}


	public void setContent(String content) {
		this.content = content;
	}


	public String getWho() {
		return who;
	}


	public void setWho(String who) {
		this.who = who;
	}


	public String getImagePath() {
		return imagePath;
	}


	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}


	public int getZanNum() {
		return zanNum;
	}


	public void setZanNum(int zanNum) {
		this.zanNum = zanNum;
	}


	public int getBianNum() {
		return bianNum;
	}


	public void setBianNum(int bianNum) {
		this.bianNum = bianNum;
	}


	public int getCollectNum() {
		return collectNum;
	}


	public void setCollectNum(int collectNum) {
		this.collectNum = collectNum;
	}


	public int getType() {
		return type;
	}


	public void setType(int type) {
		this.type = type;
	}

	/**
	 * pdate has the same long width as in BBSItem, so values move between the two item types
	 * without casting or loss.
	 */
	public long getPdate() {
		return pdate;
	}

	public void setPdate(long pdate) {
		this.pdate = pdate;
	}

}
