/*
 * Holds one house as its id and name. It is Serializable, so it can be put into an Intent extra or
 * a Bundle.
 */
package com.brivivel.linquan.bean;

import java.io.Serializable;

/** 房屋 */
public class JctdHouseBean implements Serializable {

	private Integer id;
	private String house;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getHouse() {
		return house;
	}

	public void setHouse(String house) {
		this.house = house;
	}
}
