/*
 * Holds one city as its id, name and sort key, and is Serializable so it can travel in an Intent
 * extra.
 */
package com.brivivel.linquan.bean;

import java.io.Serializable;

/** 城市 */
public class JctdCityBean implements Serializable {

	private Integer id;
	private String name;
	/**
	 * Stored as given; nothing here derives it from the name.
	 */
	private String nameSort;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNameSort() {
		return nameSort;
	}

	public void setNameSort(String nameSort) {
		this.nameSort = nameSort;
	}
}
