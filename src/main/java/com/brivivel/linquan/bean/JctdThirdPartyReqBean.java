package com.brivivel.linquan.bean;

/** 上传凭证请求 */
public class JctdThirdPartyReqBean {
}
