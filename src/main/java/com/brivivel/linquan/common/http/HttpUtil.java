/*
 * Sends form POSTs through one shared asynchronous client. A caller either passes RequestParams to
 * post, or builds a ClientAccessData that postData serializes with fastjson into one form field.
 * postBean wraps a single bean or nothing in a new ClientAccessData and always supplies a response
 * handler. All three methods return right away, and results come back through the handler.
 */
package com.brivivel.linquan.common.http;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 网络请求：表单 POST，字段 param 为 ClientAccessData 的 JSON；postBean 直接提交一个请求 bean (可为 null)，handler 为 null 时不关心结果
 */
public class HttpUtil {

	/**
	 * Static and shared by every call, so cookie, timeout or header settings made on it affect all
	 * requests.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient() {
		// 每个请求用自己的 HttpContext：httpclient 把连接记在 context 里，并发的请求共用一个时会用到别的请求已释放的连接
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
			// BasicHttpContext with a parent looks up attributes it lacks in the shared context.
			// Client-wide defaults still apply, while attributes written during this request stay
			// in its own child context.
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
					responseHandler, context);
		}
	};

	/**
	 * Lowest level: forwards to the shared client. The handler receives the response
	 * asynchronously.
	 */
	public static void post(String url, RequestParams params, ResponseHandlerInterface handler) {
		client.post(url, params, handler);
	}

	/**
	 * Example: data holding one bean gives param={"header":{...},"parameters":[{...}]}, because
	 * fastjson names keys after getHeader and getParameters. Null bean fields are left out.
	 */
	public static void postData(String url, ClientAccessData data, ServerResponseHandler<?> handler) {
		RequestParams params = new RequestParams();
		params.put("param", JSON.toJSONString(data));
		post(url, params, handler);
	}

	/**
	 * With a null bean the parameters list stays empty, so the JSON carries "parameters":[].
	 */
	public static void postBean(String url, Object bean, ServerResponseHandler<?> handler) {
		ClientAccessData data = new ClientAccessData();
		if (bean != null) {
			data.getParameters().add(bean);
		}
		// A null handler is swapped for a new ServerResponseHandler<Object>, so the client always
		// gets a handler even when the caller ignores the result.
		postData(url, data, handler != null ? handler : new ServerResponseHandler<Object>());
	}
}
