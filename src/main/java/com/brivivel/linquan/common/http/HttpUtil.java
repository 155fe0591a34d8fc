package com.brivivel.linquan.common.http;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * 网络请求：表单 POST，字段 param 为 ClientAccessData 的 JSON
 */
public class HttpUtil {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void post(String url, RequestParams params, ResponseHandlerInterface handler) {
		client.post(url, params, handler);
	}

	public static void postData(String url, ClientAccessData data, ServerResponseHandler<?> handler) {
		RequestParams params = new RequestParams();
		params.put("param", JSON.toJSONString(data));
		post(url, params, handler);
	}
}
