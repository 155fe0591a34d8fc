/*
 * Shows the signed-in user's site, house and phone and, on submit, posts a new visitor-management
 * request bean to the visitor record endpoint. submitData appends the bean to the injected
 * ClientAccessData's parameter list and posts it. The first element of the reply's data array sets
 * the button to complete or error, and the button's load-complete callback closes the screen.
 */
package com.brivivel.linquan.ui.activity;

import com.brivivel.linquan.app.Constants;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.inject.Inject;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.bean.JctdCommonResponseBean;
import com.brivivel.linquan.bean.JctdVisitorMngBean;
import com.brivivel.linquan.common.http.ClientAccessData;
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.http.ServerAccessData;
import com.brivivel.linquan.common.http.ServerResponseHandler;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.ui.base.BaseActivity;
import com.brivivel.linquan.view.progressbutton.ActionProcessButton;
import com.brivivel.linquan.view.progressbutton.ProcessButton;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.house_sale_write)
public class HouseSaleWriteActivity extends BaseActivity implements
		View.OnClickListener {

	@InjectView(R.id.action_bar_title)
	private TextView action_bar_title;

	@InjectView(R.id.btn_submit)
	private ActionProcessButton btn_submit;

	@InjectView(R.id.tv_site)
	private TextView tv_site;

	@InjectView(R.id.tv_house)
	private TextView tv_house;

	@InjectView(R.id.tv_phone)
	private TextView tv_phone;

	@InjectView(R.id.rb_sale)
	private RadioButton rb_sale;

	@InjectView(R.id.male)
	private RadioButton male;

	/**
	 * Request holder whose parameter list carries the bean sent by submitData.
	 */
	@Inject
	ClientAccessData data;

	/**
	 * Paired with onPause for per-screen analytics timing.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	/**
	 * Fills the read-only labels from values stored by ConfigUtil.
	 */
	@Override
	protected void initData() {
		action_bar_title.setText("房屋交易");
		tv_site.setText(ConfigUtil.getSite());
		tv_house.setText(ConfigUtil.getHouse());
		tv_phone.setText(ConfigUtil.getUserPhone());
	}

	/**
	 * Puts the button into loading before posting; the success and failure callbacks each move it
	 * to complete or error.
	 */
	private void submitData() {

		JctdVisitorMngBean bean = new JctdVisitorMngBean();

		data.getParameters().add(bean);
		btn_submit.setState(ProcessButton.ButtonState.loading);
		HttpUtil.postData(Constants.URL.VISITOR_RECORD, data,
				new ServerResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							ServerAccessData response) {
						super.onSuccess(statusCode, headers, response);
						// Only the first response bean's status is read.
						JctdCommonResponseBean bean = JSON.parseArray(response.getData().toString(),
								JctdCommonResponseBean.class).get(0);
						if (bean.getStatus()) {
							btn_submit.setState(ProcessButton.ButtonState.complete);
						} else {
							btn_submit.setState(ProcessButton.ButtonState.error);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						btn_submit.setState(ProcessButton.ButtonState.error);
					}
				});
	}

	/**
	 * Finishing on load complete closes the screen without setting a result.
	 */
	@Override
	protected void setListener() {
		btn_submit.setOnClickListener(this);
		btn_submit.setOnLoadCompleteListener(new ProcessButton.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete() {
				finish();
			}
		});
	}

	/**
	 * Every click this listener receives triggers a submit, and only btn_submit registers it, in
	 * setListener.
	 */
	@Override
	public void onClick(View v) {
		submitData();
	}
}
