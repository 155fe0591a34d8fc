/*
 * Holds one forum entry as a mutable value object made of an id, text fields, a long pdate, three
 * int counters and an int type. The constructor copies each argument into its field. Each getter
 * returns one field and each setter replaces one field without checks, so nulls, negatives and
 * zero are stored exactly as passed.
 */
package com.brivivel.linquan.db.entity;

/**
 * 论坛类 Item
 */
public class BBSItem {
	
	/**
	 * id and pdate are long while the counters and type below are int, so only these two can hold
	 * a value above 2147483647.
	 */
	private long id;
	private String title;
	private String content;
	private String who;
	private String imagePath;
	private long pdate;
	
	private int zanNum;
	private int bianNum;
	private int collectNum;
	private int type;
	
	/**
	 * Arguments are positional: pdate comes right after imagePath and before zanNum, bianNum and
	 * collectNum, which are all int, so swapping two of those three still compiles and stores the
	 * wrong count.
	 */
	public BBSItem(long id, String title, String content, String who,
			String imagePath, long pdate, int zanNum, int bianNum,
			int collectNum, int type) {
		super();
		this.id = id;
		this.title = title;
		this.content = content;
		this.who = who;
		this.imagePath = imagePath;
		this.pdate = pdate;
		this.zanNum = zanNum;
		this.bianNum = bianNum;
		this.collectNum = collectNum;
		this.type = type;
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

	public long getPdate() {
		return pdate;
	}
	public void setPdate(long pdate) {
		this.pdate = pdate;
	}

	public int getZanNum() {
		return zanNum;
	}


	/**
	 * Setters replace the count outright rather than adding to it, so raising it means reading and
	 * writing back, e.g. getZanNum() returning 4 followed by setZanNum(5).
	 */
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

}
