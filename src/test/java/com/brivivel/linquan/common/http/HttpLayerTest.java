package com.brivivel.linquan.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.brivivel.linquan.AppTestCase;
import com.brivivel.linquan.app.Constants;
import com.brivivel.linquan.bean.JctdCityBean;
import com.brivivel.linquan.bean.JctdCommonResponseBean;
import com.brivivel.linquan.bean.JctdLoginBean;
import com.brivivel.linquan.common.utils.MD5Util;

/** The http layer against the replacement server: request envelope, typed and raw replies, failures. */
public class HttpLayerTest extends AppTestCase {

	private static class Recorder<T> extends ServerResponseHandler<T> {
		List<T> list;
		ServerAccessData raw;
		Integer failure;

		@Override
		public void onSuccess(int statusCode, Header[] headers, ServerAccessData response) {
			raw = response;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, List<T> response) {
			list = response;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			failure = statusCode;
		}
	}

	private static <R extends Recorder<?>> R post(String url, Object bean, final R recorder) {
		HttpUtil.postBean(url, bean, recorder);
		waitUntil("an answer from " + url, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return recorder.raw != null || recorder.failure != null;
			}
		});
		return recorder;
	}

	private static JctdCommonResponseBean login(String password) {
		JctdLoginBean bean = new JctdLoginBean();
		bean.setTelephone(PHONE);
		bean.setPassword(MD5Util.encode(password));
		return post(Constants.URL.LOGIN, bean, new Recorder<JctdCommonResponseBean>() {}).list.get(0);
	}

	@Test
	public void loginIsAcceptedWithTheRightPasswordAndRefusedWithAWrongOne() {
		JctdCommonResponseBean ok = login(PASSWORD);
		assertTrue(ok.getStatus());
		assertEquals(Integer.valueOf(1), ok.getUserId());

		assertFalse(login("wrong-password").getStatus());
	}

	@Test
	public void typedHandlerGetsTheDataArrayAsAnArrayListOfBeans() {
		Recorder<JctdCityBean> cities = post(Constants.URL.GET_CITY, null, new Recorder<JctdCityBean>() {});
		assertTrue(cities.list instanceof ArrayList);
		assertFalse(cities.list.isEmpty());
		assertTrue(cities.list.get(0) instanceof JctdCityBean);
		assertEquals(((JSONArray) cities.raw.getData()).getJSONObject(0).getString("name"),
				cities.list.get(0).getName());
	}

	@SuppressWarnings("rawtypes")
	@Test
	public void rawHandlerGetsOnlyTheServerData() {
		Recorder raw = post(Constants.URL.GET_CITY, null, new Recorder());
		assertTrue(raw.raw.getData() instanceof JSONArray);
		assertNull(raw.list);
	}

	@Test
	public void httpErrorsAndRepliesWithoutDataArrayGoToOnFailure() {
		Recorder<JctdCommonResponseBean> missing = post(Constants.URL.ROOT + "no/such/path.do", null,
				new Recorder<JctdCommonResponseBean>() {});
		assertEquals(Integer.valueOf(404), missing.failure);

		Recorder<JctdCommonResponseBean> notData = post(Constants.URL.QINIU + "red.png", null,
				new Recorder<JctdCommonResponseBean>() {});
		assertEquals(Integer.valueOf(ServerResponseHandler.DATA_ERROR), notData.failure);
		assertNull(notData.list);
	}
}
