/*
 * One charge item: primitive id, status, year and month, plus string number, subject and fee.
 */
package com.brivivel.linquan.bean.service;

/** 缴费单 */
public class JctdChargeListResBean {

	private int chargeId;
	private String number;
	private int status;
	/**
	 * Year and month are separate ints rather than a Date, so no time zone conversion happens in
	 * this bean.
	 */
	private int year;
	private int month;
	private String subject;
	/**
	 * Kept as a String, so the amount is shown exactly as received, with no floating-point
	 * rounding here.
	 */
	private String fee;

	public int getChargeId() {
		return chargeId;
	}

	public void setChargeId(int chargeId) {
		this.chargeId = chargeId;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}
}
