/*
 * Turns a text HTTP response into typed callbacks. The body is parsed as a {"data": ...} envelope,
 * and the envelope goes to onSuccess(ServerAccessData). For a subclass that fixes T, the data
 * array is then decoded into a List<T> and passed to onSuccess(List<T>). Bodies that cannot be
 * used go to onFailure, which shows a toast.
 */
package com.brivivel.linquan.common.http;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.brivivel.linquan.common.utils.TipUtil;
import com.loopj.android.http.TextHttpResponseHandler;

/**
 * 服务端响应处理：把返回的 data 数组交给 onSuccess(ServerAccessData)，
 * 带类型参数的子类还会收到解析好的 onSuccess(List&lt;T&gt;)
 */
public class ServerResponseHandler<T> extends TextHttpResponseHandler {

	/** 服务端有响应但数据不可用(不是 {"data":[...]}) 时 onFailure 的状态码 */
	public static final int DATA_ERROR = 1234;

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		ServerAccessData response;
		try {
			response = JSON.parseObject(responseString, ServerAccessData.class);
		} catch (RuntimeException e) {
			response = null;
		}
		// The body counts as DATA_ERROR, not success, in any of these cases: it fails to parse, it
		// parses to null, or its data is missing or is not a JSON array (for example an object or
		// a string).
		if (response == null || !(response.getData() instanceof JSONArray)) {
			onFailure(DATA_ERROR, headers, responseString, null);
			return;
		}
		// The envelope callback runs first, then the list callback if T can be resolved.
		onSuccess(statusCode, headers, response);

		// T comes from the declaring superclass. For new ServerResponseHandler<JctdUserInfoBean>()
		// { ... }, the anonymous class's superclass is ServerResponseHandler<JctdUserInfoBean>, so
		// items decode as that bean. A plain new ServerResponseHandler<X>() has
		// TextHttpResponseHandler as its superclass, which is not parameterized, so only the
		// envelope callback fires.
		Type type = getClass().getGenericSuperclass();
		if (type instanceof ParameterizedType) {
			Type itemType = ((ParameterizedType) type).getActualTypeArguments()[0];
			// A type argument that is not a plain class, such as a nested generic, skips the list
			// callback.
			if (itemType instanceof Class) {
				onSuccess(statusCode, headers, (List<T>) JSON.parseArray(
						response.getData().toString(), (Class<T>) itemType));
			}
		}
	}

	public void onSuccess(int statusCode, Header[] headers, ServerAccessData response) {
	}

	public void onSuccess(int statusCode, Header[] headers, List<T> response) {
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		// Only DATA_ERROR shows the server-data message; every other code, including real HTTP
		// error statuses, shows the network message.
		TipUtil.show(statusCode == DATA_ERROR ? "服务器数据异常" : "网络连接失败，请检查您的网络");
	}
}
