/*
 * Drives the first step of binding a house: the user picks a city and region, a community, a
 * building and room, ticks the protocol box, then requests verification. Selections live on the
 * host BindingHouseActivity, which this fragment reads and writes. Each picker opens
 * ChooseAreaActivity with request code 1. Its result comes back through onActivityResult, which
 * stores the non-null picks, refreshes the three hint rows and saves them with ConfigUtil. The
 * pickers gate one another: community needs a city and room needs a community. nextClick checks
 * the same chain, posts the chosen house and hands the first returned verification bean to the
 * activity's openIdentityInfo.
 */
package com.brivivel.linquan.ui.fragment;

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
import com.brivivel.linquan.ui.activity.BindingHouseActivity;
import com.brivivel.linquan.ui.activity.ChooseAreaActivity;
import com.brivivel.linquan.ui.activity.ProtocolActivity;
import com.brivivel.linquan.ui.base.BaseFragment;
import com.brivivel.linquan.view.progressbutton.ActionProcessButton;
import com.brivivel.linquan.view.progressbutton.ProcessButton;

import java.util.List;

import org.apache.http.Header;

import roboguice.inject.InjectView;

/**
 * 选择小区Fragment
 */
public class BindingAreaFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Moves between normal, loading and error states while the verification request runs.
	 */
	@InjectView(R.id.btn_next)
	ActionProcessButton btn_next;
	@InjectView(R.id.city_hint)
	private TextView city_hint;
	@InjectView(R.id.community_hint)
	private TextView community_hint;
	@InjectView(R.id.room_hint)
	private TextView room_hint;
	@InjectView(R.id.city_layout)
	private View city_layout;
	@InjectView(R.id.community_layout)
	private View community_layout;
	@InjectView(R.id.room_layout)
	private View room_layout;
	@InjectView(R.id.protocol)
	private TextView protocol;
	@InjectView(R.id.cb_agree)
	private CheckBox cb_agree;

	/**
	 * Host activity holding the current city, region, site, building and house; set in initData
	 * and read by every handler below.
	 */
	private BindingHouseActivity mActivity;


	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
							Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.registe_area_info, null);
		return view;
	}

	@Override
	protected void initData() {
		// The cast requires this fragment to be hosted by BindingHouseActivity; fillData then
		// shows any selection the activity already holds.
		mActivity = (BindingHouseActivity) getActivity();
		fillData();
	}

	@Override
	protected void setListener() {
		city_layout.setOnClickListener(this);
		community_layout.setOnClickListener(this);
		room_layout.setOnClickListener(this);
		protocol.setOnClickListener(this);
		btn_next.setOnClickListener(this);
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

	private void fillData() {
		// A set city is taken to mean a complete earlier selection, so region, site, building and
		// house are read here without their own checks.
		if(mActivity.getCity()!=null) {
			// Each hint joins two names with no separator, e.g. the city name followed directly by
			// the region name.
			city_hint.setText(mActivity.getCity().getName() + mActivity.getRegion().getRegion());
			community_hint.setText(mActivity.getSite().getName());
			room_hint.setText(mActivity.getBuilding().getBuilding()
					+ mActivity.getHouse().getHouse());
		}
	}

	/**
	 * 下一步
	 */
	public void nextClick() {
		// Checks run in picking order and stop at the first gap, so the user sees one toast naming
		// the earliest missing step; the protocol box is checked last.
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
			//先请求验证码
			btn_next.setState(ProcessButton.ButtonState.loading);

			// Only the house bean is posted; the button returns to normal once a reply arrives and
			// shows its error state on failure.
			HttpUtil.postBean(Constants.URL.REGIST_VERIFY,
					mActivity.getHouse(), new ServerResponseHandler<JctdRegisterVerificationBean>() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
									  List<JctdRegisterVerificationBean> response) {

					btn_next.setState(ProcessButton.ButtonState.normal);
					// Only the first element of the response list is used.
					JctdRegisterVerificationBean bean = response.get(0);
					mActivity.openIdentityInfo(bean);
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
		// Any other result code, such as a cancelled picker, leaves the stored selection
		// untouched.
		if(resultCode== Activity.RESULT_OK){
			// Each extra overwrites the activity's value only when present, so a reply carrying
			// only building and house keeps the earlier city, region and site.
			JctdCityBean _city = (JctdCityBean)data.getSerializableExtra("city");
			if(_city!=null){
				mActivity.setCity(_city);
			}
			JctdRegionBean _region = (JctdRegionBean)data.getSerializableExtra("region");
			if(_region!=null){
				mActivity.setRegion(_region);
			}
			JctdSiteBean _site = (JctdSiteBean)data.getSerializableExtra("site");
			if(_site!=null){
				mActivity.setSite(_site);
			}
			JctdBuildingBean _building = (JctdBuildingBean)data.getSerializableExtra("building");
			if(_building!=null){
				mActivity.setBuilding(_building);
			}
			JctdHouseBean _house = (JctdHouseBean)data.getSerializableExtra("house");
			if(_house!=null){
				mActivity.setHouse(_house);
			}
			// The hints and saved config are rebuilt from the merged values, so these reads assume
			// all five are non-null after the merge.
			city_hint.setText(mActivity.getCity().getName()
					+ mActivity.getRegion().getRegion());
			community_hint.setText(mActivity.getSite().getName());
			room_hint.setText(mActivity.getBuilding().getBuilding()
					+ mActivity.getHouse().getHouse());
			// Persists the five names plus the site and house ids, so the selection outlives this
			// screen.
			ConfigUtil.setCity(mActivity.getCity().getName());
			ConfigUtil.setRegion(mActivity.getRegion().getRegion());
			ConfigUtil.setSite(mActivity.getSite().getName());
			ConfigUtil.setBuilding(mActivity.getBuilding().getBuilding());
			ConfigUtil.setHouse(mActivity.getHouse().getHouse());
			ConfigUtil.setSiteId(mActivity.getSite().getId());
			ConfigUtil.setHouseId(mActivity.getHouse().getId());
		}
	}

	/**
	 * 签署协议
	 */
	public void protocolClick() {
		openActivity(ProtocolActivity.class);
	}

	/**
	 * 城市选择
	 */
	public void cityClick() {
		// City picking has no prerequisite. The result goes to the activity, and onActivityResult
		// ignores the request code, so code 1 is shared by all three pickers.
		Intent intent = new Intent(context, ChooseAreaActivity.class);
		intent.putExtra("openType", ChooseAreaActivity.TYPE_CITY);
		intent.putExtra("operation", ChooseAreaActivity.OP_REGIST);
		mActivity.startActivityForResult(intent, 1);
	}

	/**
	 * 小区选择
	 */
	public void communityClick() {
		// Same gate as nextClick: no community choice until a city is set.
		if (mActivity.getCity() == null) {
			TipUtil.showShort(getActivity(),
					getString(R.string.please_choose_city));
		} else {
			// The stored region travels as the "region" extra for the community chooser.
			Intent intent = new Intent(context, ChooseAreaActivity.class);
			intent.putExtra("openType", ChooseAreaActivity.TYPE_SITE);
			intent.putExtra("operation", ChooseAreaActivity.OP_REGIST);
			intent.putExtra("region",mActivity.getRegion());
			mActivity.startActivityForResult(intent, 1);
		}
	}

	/**
	 * 具体门号选择
	 */
	public void roomClick() {
		// A building and room can only be chosen once a community is set; the site goes along as
		// the "site" extra.
		if (mActivity.getSite() == null) {
			TipUtil.showShort(getActivity(),
					getString(R.string.please_choose_community));
		} else {
			Intent intent = new Intent(context, ChooseAreaActivity.class);
			intent.putExtra("openType", ChooseAreaActivity.TYPE_BUILDING);
			intent.putExtra("operation", ChooseAreaActivity.OP_REGIST);
			intent.putExtra("site",mActivity.getSite());
			// Started from the fragment rather than the activity, so the result is routed back to
			// this fragment's onActivityResult.
			startActivityForResult(intent, 1);
		}
	}

}
