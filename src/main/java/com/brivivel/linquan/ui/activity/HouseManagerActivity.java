/*
 * Lists the user's bound houses and refreshes the list after a new binding. loadData sends the
 * user id and phone from the intent extras to the user-info endpoint. On success it saves the
 * house count and fills the list through BindHouseAdapter. The add button opens
 * BindingHouseActivity for a result, and a RESULT_OK return reloads.
 */
package com.brivivel.linquan.ui.activity;

import java.util.List;

import org.apache.http.Header;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivel.iquanlin.R;
import com.brivivel.linquan.app.Constants;
import com.brivivel.linquan.bean.JctdBindHouseBean;
import com.brivivel.linquan.bean.JctdUserInfoBean;
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.http.ServerResponseHandler;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.ui.adapter.BindHouseAdapter;
import com.brivivel.linquan.ui.base.BaseActivity;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 房屋管理：已绑定的房屋，切换当前房屋，绑定新房屋
 */
@ContentView(R.layout.activity_house_manager)
public class HouseManagerActivity extends BaseActivity {

	/**
	 * Identifies the result coming back from BindingHouseActivity.
	 */
	private static final int REQUEST_CODE_BIND = 1;

	@InjectView(R.id.action_bar_title)
	private TextView action_bar_title;

	@InjectView(R.id.list)
	private ListView list;

	@InjectView(R.id.btn_add_house)
	private View btn_add_house;

	/**
	 * Created on the first successful load and reused when loadData runs again.
	 */
	private BindHouseAdapter adapter;

	@Override
	protected void initData() {
		action_bar_title.setText("房屋管理");
		loadData();
	}

	@Override
	protected void setListener() {
		btn_add_house.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(context, BindingHouseActivity.class), REQUEST_CODE_BIND);
			}
		});
	}

	@Override
	protected void loadData() {
		super.loadData();
		JctdUserInfoBean bean = new JctdUserInfoBean();
		// A missing "userId" extra is sent as -1.
		bean.setUserId(getIntent().getIntExtra("userId", -1));
		bean.setTelephone(getIntent().getStringExtra("telephone"));
		HttpUtil.postBean(Constants.URL.QUERY_USER_INFO, bean,
				new ServerResponseHandler<JctdUserInfoBean>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							List<JctdUserInfoBean> response) {
						hideLoadingView();
						// Expects the response list to have at least one element, whose house list
						// holds the bound houses.
						List<JctdBindHouseBean> houses = response.get(0).getHouseList();
						// Keeps the stored bind count in step with the server after every load.
						ConfigUtil.setHouseBindNum(houses.size());
						// On a reload the existing adapter gets new items instead of being
						// rebuilt.
						if (adapter == null) {
							adapter = new BindHouseAdapter(HouseManagerActivity.this, houses);
							list.setAdapter(adapter);
						} else {
							adapter.setItems(houses);
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// super shows the toast; this override then replaces the loading view with
						// the error view.
						super.onFailure(statusCode, headers, responseString, throwable);
						hideLoadingView();
						showErrorView();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled binding returns another result code and triggers no reload.
		if (requestCode == REQUEST_CODE_BIND && resultCode == Activity.RESULT_OK) {
			loadData();
		}
	}
}
