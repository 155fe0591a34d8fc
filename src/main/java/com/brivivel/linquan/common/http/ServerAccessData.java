/*
 * Holds the parsed response envelope, with data left untyped so ServerResponseHandler can check
 * that it is an array before using it.
 */
package com.brivivel.linquan.common.http;

/**
 * 服务端返回的数据 {"data":[...]}
 */
public class ServerAccessData {

	private Object data;

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
