/*
 * Serializable id/name pair for a region, so instances can go through Java serialization such as
 * Bundle extras.
 */
package com.brivivel.linquan.bean;

import java.io.Serializable;

/** 区域 */
public class JctdRegionBean implements Serializable {

	/**
	 * Boxed, so an absent id stays null rather than 0.
	 */
	private Integer id;
	private String region;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}
}
