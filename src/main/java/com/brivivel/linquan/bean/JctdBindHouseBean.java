/*
 * Holds one bound house as plain fields with getters and setters: the site, building and house
 * names, the house and site ids, and the city and region names.
 */
package com.brivivel.linquan.bean;

/** 已绑定的房屋 */
public class JctdBindHouseBean {

	private String siteName;
	private String buildingName;
	private String houseName;
	/**
	 * The ids are boxed Integers, so an absent value stays null rather than becoming zero. This
	 * bean is not Serializable, unlike the building, city and house beans.
	 */
	private Integer houseId;
	private Integer siteId;
	private String cityName;
	private String regionName;

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getBuildingName() {
		return buildingName;
	}

	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}

	public String getHouseName() {
		return houseName;
	}

	public void setHouseName(String houseName) {
		this.houseName = houseName;
	}

	public Integer getHouseId() {
		return houseId;
	}

	public void setHouseId(Integer houseId) {
		this.houseId = houseId;
	}

	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
		this.siteId = siteId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}
}
