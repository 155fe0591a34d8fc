/*
 * Serializable holder for one verification string, with no checks of its format.
 */
package com.brivivel.linquan.bean;

import java.io.Serializable;

/** 房屋登记的验证手机号 */
public class JctdRegisterVerificationBean implements Serializable {

	private String verification;

	public String getVerification() {
		return verification;
	}

	public void setVerification(String verification) {
		this.verification = verification;
	}
}
