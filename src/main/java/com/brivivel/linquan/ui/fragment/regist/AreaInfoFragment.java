/*
 * Collects the registration address step by step: city and region, then community (site), then
 * building and room. Each level is picked in ChooseAreaActivity and stored on the hosting
 * RegistActivity, which holds the shared selection state. Picks come back through
 * onActivityResult, which merges the non-null ones into the activity, refreshes the three hint
 * labels and saves names and ids through ConfigUtil. Choosing a community needs a city first, and
 * choosing a room needs a site. Next checks the whole chain and the agreement box, then posts the
 * chosen house to the verify URL. Once the button finishes loading, it hands the returned
 * verification bean to the activity to open the identity step.
 */
package com.brivivel.linquan.ui.fragment.regist;

import com.brivivel.linquan.app.Constants;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brivivel.iquanlin.R;
import com.brivivel.linquan.bean.JctdBuildingBean;
import com.brivivel.linquan.bean.JctdCityBean;
import com.brivivel.linquan.bean.JctdHouseBean;
import com.brivivel.linquan.bean.JctdRegionBean;
import com.brivivel.linquan.bean.JctdRegisterVerificationBean;
import com.brivivel.linquan.bean.JctdSiteBean;
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.http.ServerResponseHandler;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.common.utils.TipUtil;
import com.brivivel.linquan.ui.activity.ChooseAreaActivity;
import com.brivivel.linquan.ui.activity.ProtocolActivity;
import com.brivivel.linquan.ui.activity.RegistActivity;
import com.brivivel.linquan.ui.base.BaseFragment;
import com.brivivel.linquan.view.progressbutton.ActionProcessButton;
import com.brivivel.linquan.view.progressbutton.ProcessButton;

import java.util.List;

import org.apache.http.Header;

import roboguice.inject.InjectView;

public class AreaInfoFragment extends BaseFragment implements View.OnClickListener {

	// 选择当前城市
	@InjectView(R.id.city_layout)
	private View city_layout;

	// 所选的城市名
	@InjectView(R.id.city_hint)
	private TextView city_hint;

	// 选择当前小区
	@InjectView(R.id.community_layout)
	private View community_layout;

	// 所选的小区名
	@InjectView(R.id.community_hint)
	private TextView community_hint;

	// 选择当前房间
	@InjectView(R.id.room_layout)
	private View room_layout;

	// 所选的房间信息
	@InjectView(R.id.room_hint)
	private TextView room_hint;

	// 同意协议
	@InjectView(R.id.cb_agree)
	private CheckBox cb_agree;

	// 查看协议
	@InjectView(R.id.protocol)
	private TextView protocol;

	// 下一步
	@InjectView(R.id.btn_next)
	ActionProcessButton btn_next;

	/**
	 * Host activity, cast in initData. Every selection getter and setter goes through it, so the
	 * host must be a RegistActivity.
	 */
	private RegistActivity mActivity;
	/**
	 * Set from the first item of the verify response and passed on when the button's loading
	 * completes; it stays null until a request succeeds.
	 */
	JctdRegisterVerificationBean verifyBean;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.registe_area_info, null);
	}

	@Override
	public void onPause() {
		// Resets the button so that a leftover loading, complete or error state is not shown when
		// the page comes back.
		btn_next.setState(ProcessButton.ButtonState.normal);
		super.onPause();
	}

	@Override
	protected void initData() {
		mActivity = (RegistActivity) getActivity();
		fillData();
	}

	@Override
	protected void setListener() {
		city_layout.setOnClickListener(this);
		community_layout.setOnClickListener(this);
		room_layout.setOnClickListener(this);
		protocol.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		// Navigation is tied to the button's load-complete callback rather than done directly in
		// onSuccess.
		btn_next.setOnLoadCompleteListener(new ProcessButton.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete() {
				((RegistActivity) getActivity())
						.openIdentityInfo(verifyBean);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.city_layout:
			cityClick();
			break;
		case R.id.community_layout:
			communityClick();
			break;
		case R.id.room_layout:
			roomClick();
			break;
		case R.id.protocol:
			protocolClick();
			break;
		case R.id.btn_next:
			nextClick();
			break;
		default:
			break;
		}
	}

	/**
	 * Restores the labels from selections already kept on the activity, for example after the view
	 * is rebuilt. Only a chosen city gates this; region, site, building and house are then read
	 * directly.
	 */
	private void fillData() {
		if (mActivity.getCity() != null) {
			city_hint.setText(mActivity.getCity().getName()
					+ mActivity.getRegion().getRegion());
			community_hint.setText(mActivity.getSite().getName());
			room_hint.setText(mActivity.getBuilding().getBuilding()
					+ mActivity.getHouse().getHouse());
		}
	}
	/**
	 * Checks city, site, house and the agreement box in that order and shows a short tip for the
	 * first one missing. For example, with a city and site chosen but no room, only the
	 * choose-room tip appears and no request is sent.
	 */
	public void nextClick() {
		if (mActivity.getCity() == null) {
			TipUtil.showShort(mActivity,
					getString(R.string.please_choose_city));
		} else if (mActivity.getSite() == null) {
			TipUtil.showShort(mActivity,
					getString(R.string.please_choose_community));
		} else if (mActivity.getHouse() == null) {
			TipUtil.showShort(mActivity,
					getString(R.string.please_choose_room));
		} else if (!cb_agree.isChecked()) {
			TipUtil.showShort(mActivity,
					getString(R.string.please_read_protocol_and_agree));
		} else {
			// 查看获取到的手机号
			btn_next.setState(ProcessButton.ButtonState.loading);
			HttpUtil.postBean(Constants.URL.REGIST_VERIFY,
				mActivity.getHouse(),
				new ServerResponseHandler<JctdRegisterVerificationBean>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							List<JctdRegisterVerificationBean> response) {
						btn_next.setState(ProcessButton.ButtonState.complete);
						// Only the first element of the response list is used.
						verifyBean = response.get(0);
						return;
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						btn_next.setState(ProcessButton.ButtonState.error);
					}
				});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any OK result is treated as an area pick.
		if (resultCode == Activity.RESULT_OK) {
			JctdCityBean city = (JctdCityBean) data
					.getSerializableExtra("city");
			// Each level is applied only when its extra is present, so a result carrying just
			// building and house keeps the earlier city, region and site.
			if (city != null) {
				mActivity.setCity(city);
			}
			JctdRegionBean region = (JctdRegionBean) data
					.getSerializableExtra("region");
			if (region != null) {
				mActivity.setRegion(region);
			}
			JctdSiteBean site = (JctdSiteBean) data
					.getSerializableExtra("site");
			if (site != null) {
				mActivity.setSite(site);
			}
			JctdBuildingBean building = (JctdBuildingBean) data
					.getSerializableExtra("building");
			if (building != null) {
				mActivity.setBuilding(building);
			}
			JctdHouseBean house = (JctdHouseBean) data
					.getSerializableExtra("house");
			if (house != null) {
				mActivity.setHouse(house);
			}
			city_hint.setText(mActivity.getCity().getName()
					+ mActivity.getRegion().getRegion());
			community_hint.setText(mActivity.getSite().getName());
			room_hint.setText(mActivity.getBuilding().getBuilding()
					+ mActivity.getHouse().getHouse());
			// After every OK result, saves the chosen names plus the site and house ids into
			// ConfigUtil.
			ConfigUtil.setCity(mActivity.getCity().getName());
			ConfigUtil.setRegion(mActivity.getRegion().getRegion());
			ConfigUtil.setSite(mActivity.getSite().getName());
			ConfigUtil.setBuilding(mActivity.getBuilding().getBuilding());
			ConfigUtil.setHouse(mActivity.getHouse().getHouse());
			ConfigUtil.setSiteId(mActivity.getSite().getId());
			ConfigUtil.setHouseId(mActivity.getHouse().getId());
		}
	}

	public void protocolClick() {
		openActivity(ProtocolActivity.class);
	}

	public void cityClick() {
		Intent intent = new Intent(context, ChooseAreaActivity.class);
		// openType chooses which level ChooseAreaActivity opens at: the city, the community with
		// the region passed, or the room with the site passed.
		intent.putExtra("openType", ChooseAreaActivity.TYPE_CITY);
		intent.putExtra("operation", ChooseAreaActivity.OP_REGIST);
		mActivity.startActivityForResult(intent, 1);
	}

	/**
	 * Shows a tip until a city is chosen; otherwise opens the chooser at the site level with the
	 * current region as an extra.
	 */
	public void communityClick() {
		if (mActivity.getCity() == null) {
			TipUtil.showShort(getActivity(),
					getString(R.string.please_choose_city));
		} else {
			Intent intent = new Intent(context, ChooseAreaActivity.class);
			intent.putExtra("openType", ChooseAreaActivity.TYPE_SITE);
			intent.putExtra("operation", ChooseAreaActivity.OP_REGIST);
			intent.putExtra("region", mActivity.getRegion());
			mActivity.startActivityForResult(intent, 1);
		}
	}

	/**
	 * Shows a tip until a community is chosen; otherwise opens the chooser at the building level
	 * with the current site. It is started from the fragment, so the result is delivered to this
	 * fragment's onActivityResult.
	 */
	public void roomClick() {
		if (mActivity.getSite() == null) {
			TipUtil.showShort(getActivity(),
					getString(R.string.please_choose_community));
		} else {
			Intent intent = new Intent(context, ChooseAreaActivity.class);
			intent.putExtra("openType", ChooseAreaActivity.TYPE_BUILDING);
			intent.putExtra("operation", ChooseAreaActivity.OP_REGIST);
			intent.putExtra("site", mActivity.getSite());
			startActivityForResult(intent, 1);
		}
	}
}
