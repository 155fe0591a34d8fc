/*
 * Holds one building as its id, the id of its site, and its name. It is Serializable, so it can be
 * put into an Intent extra or a Bundle.
 */
package com.brivivel.linquan.bean;

import java.io.Serializable;

/** 楼栋 */
public class JctdBuildingBean implements Serializable {

	private Integer id;
	private Integer siteId;
	private String building;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

	public String getBuilding() {
		return building;
	}

	public void setBuilding(String building) {
		this.building = building;
	}
}
