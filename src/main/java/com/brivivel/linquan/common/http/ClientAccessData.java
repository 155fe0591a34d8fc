/*
 * Request envelope: a client header and a list of parameter objects, later turned into one JSON
 * string by HttpUtil.postData.
 */
package com.brivivel.linquan.common.http;

import java.util.ArrayList;
import java.util.List;

import com.brivivel.linquan.app.MyApplication;

/**
 * 请求数据：客户端信息 + 请求参数，以 JSON 放在表单字段 param 中提交
 */
public class ClientAccessData {

	/**
	 * Read from the static field once, when the instance is built; a later change to
	 * MyApplication.header does not reach existing instances, and a null there gives a null
	 * header.
	 */
	private ClientAccessInfo header = MyApplication.header;

	/**
	 * Starts empty, and the getter returns this live list, so callers add parameters to it in
	 * place.
	 */
	private List<Object> parameters = new ArrayList<Object>();

	public ClientAccessInfo getHeader() {
		return header;
	}

	public List<Object> getParameters() {
		return parameters;
	}
}
