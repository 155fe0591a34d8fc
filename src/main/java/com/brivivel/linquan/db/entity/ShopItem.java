/*
 * Holds one merchant record as a mutable value object, adding name, brief description, opening
 * period, location and phone to the id, content, who, image path, pdate and counters that the
 * other items also have. It has no type field; goodRate takes the fourth int slot instead. The
 * constructor copies fourteen arguments in order, and every accessor reads or replaces a single
 * field with no validation.
 */
package com.brivivel.linquan.db.entity;

/**
 * 商户类 Item
 */
public class ShopItem {
	
	private long id;
	private String name;
	private String content;
	private String briefDesc; //简介
	private String who;
	private long pdate;
	/**
	 * period, location and phone are kept as free-form Strings, so no format is parsed or checked
	 * and a null is stored as given.
	 */
	private String period; // 营业时间段
	
	private String imagePath;
	private String location; // 位置
	private String phone;
	
	private int zanNum;
	private int bianNum;
	private int collectNum;
	private int goodRate; // 好评率
	


	/**
	 * Nine of the fourteen parameters are Strings, broken only by the long pdate after who;
	 * swapping two neighbours such as content and briefDesc still compiles and puts each value in
	 * the other's field.
	 */
	public ShopItem(long id, String name, String content, String briefDesc,
			String who, long pdate, String period, String imagePath,
			String location, String phone, int zanNum, int bianNum,
			int collectNum, int goodRate) {
		super();
		this.id = id;
		this.name = name;
		this.content = content;
		this.briefDesc = briefDesc;
		this.who = who;
		this.pdate = pdate;
		this.period = period;
		this.imagePath = imagePath;
		this.location = location;
		this.phone = phone;
		this.zanNum = zanNum;
		this.bianNum = bianNum;
		this.collectNum = collectNum;
		this.goodRate = goodRate;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getBriefDesc() {
		return briefDesc;
	}
	public void setBriefDesc(String briefDesc) {
		this.briefDesc = briefDesc;
	}
	public String getWho() {
		return who;
	}
	public void setWho(String who) {
		this.who = who;
	}
	public long getPdate() {
		return pdate;
	}
	public void setPdate(long pdate) {
		this.pdate = pdate;
	}
	public String getPeriod() {
		return period;
	}
	public void setPeriod(String period) {
		this.period = period;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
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
	public int getGoodRate() {
		return goodRate;
	}
	/**
	 * goodRate is an int, so a fractional rate such as 97.5 cannot be held, and this setter stores
	 * any whole number unchanged.
	 */
	public void setGoodRate(int goodRate) {
		this.goodRate = goodRate;
	}

}
