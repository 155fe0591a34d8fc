package com.brivivel.linquan.common.http;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * 网络请求：直接提交一个请求 bean (可为 null)，handler 为 null 时不关心结果
 */
public class HttpUtils_2 {

	public static void post(String url, RequestParams params, ResponseHandlerInterface handler) {
		HttpUtil.post(url, params, handler);
	}

	public static void postData(String url, Object bean, ServerResponseHandler<?> handler) {
		ClientAccessData data = new ClientAccessData();
		if (bean != null) {
			data.getParameters().add(bean);
		}
		HttpUtil.postData(url, data, handler != null ? handler : new ServerResponseHandler<Object>());
	}
}
