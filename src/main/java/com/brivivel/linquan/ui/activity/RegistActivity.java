/*
 * Runs registration as three steps (area, identity, account) in one content container, with a step
 * image above that follows the current step. The area step is installed without the back stack and
 * later steps are pushed onto it, so back pops one step at a time and closes the activity from the
 * first. The chosen area, role and verification code live in fields with getters and setters, so
 * they outlive step replacements.
 */
package com.brivivel.linquan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivivel.iquanlin.R;
import com.brivivel.linquan.bean.JctdBuildingBean;
import com.brivivel.linquan.bean.JctdCityBean;
import com.brivivel.linquan.bean.JctdHouseBean;
import com.brivivel.linquan.bean.JctdRegionBean;
import com.brivivel.linquan.bean.JctdRegisterVerificationBean;
import com.brivivel.linquan.bean.JctdSiteBean;
import com.brivivel.linquan.common.utils.DimenUtils;
import com.brivivel.linquan.ui.base.BaseFragmentActivity;
import com.brivivel.linquan.ui.fragment.regist.AccountInfoFragment;
import com.brivivel.linquan.ui.fragment.regist.AreaInfoFragment;
import com.brivivel.linquan.ui.fragment.regist.IdentityInfoFragment;
import com.umeng.analytics.MobclickAgent;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.regist_main)
public class RegistActivity extends BaseFragmentActivity {



	private FragmentManager mFm = getSupportFragmentManager();
	private FragmentTransaction mFt;
	int screenWidth = DimenUtils.getScreenSize()[0]; // 本设备的宽

	/**
	 * One area fragment instance is kept for the activity's life and receives every activity
	 * result.
	 */
	private AreaInfoFragment areaFragment = new AreaInfoFragment();

	@InjectView(R.id.indicator_image)
	private ImageView indicator_image;
	
	/**
	 * Current step, 0 to 2; it indexes images and must move with each push or pop of the back
	 * stack.
	 */
	private int index ;
	private int[] images = new int[] { R.drawable.regist_indicator_one,
			R.drawable.regist_indicator_two, R.drawable.regist_indicator_three };
	
	/**
	 * 区域
	 */
	private JctdCityBean city;
	private JctdRegionBean region;
	private JctdSiteBean site;
	private JctdBuildingBean building;
	private JctdHouseBean house;

	/**
	 * 身份
	 */
	private int role;
	
	/**
	 * 业主身份的唯一认证码
	 */
	private String verification;

	

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void initData() {
		openAreaInfo();
		ViewGroup.LayoutParams lp = indicator_image.getLayoutParams();
		// The step image height is screen width / 5.9, e.g. 1080 / 5.9 = 183 px after truncation.
		lp.height = (int) (screenWidth / 5.9);
		indicator_image.setLayoutParams(lp);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		areaFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void back(View v) {
		// If nothing was popped the user is on the area step and the activity closes; otherwise
		// index drops by one, e.g. from account (2) back to identity (1), and the matching image
		// is shown.
		if (!mFm.popBackStackImmediate()) {
			finish();
		} else {
			index--;
			indicator_image.setImageResource(images[index]);
		}
	}

	public void openAreaInfo() {
		index = 0;
		mFt = mFm.beginTransaction();
		mFt.replace(R.id.registe_content, areaFragment);
		mFt.commit();
	}

	/**
	 * The verification bean reaches the identity step through its arguments under the key
	 * "verification".
	 */
	public void openIdentityInfo(JctdRegisterVerificationBean bean) {
		index = 1;
		indicator_image.setImageResource(images[index]);

		mFt = mFm.beginTransaction();
		setAnimation();
		IdentityInfoFragment identity = new IdentityInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("verification", bean);
		identity.setArguments(bundle);
		mFt.replace(R.id.registe_content, identity);
		// Adding to the back stack lets back reverse this step and play the slide animations in
		// the other direction.
		mFt.addToBackStack(null);
		mFt.commit();
	}

	public void openAccountInfo() {
		index = 2;
		indicator_image.setImageResource(images[index]);

		mFt = mFm.beginTransaction();
		setAnimation();
		AccountInfoFragment account = new AccountInfoFragment();
		mFt.replace(R.id.registe_content, account);
		mFt.addToBackStack(null);
		mFt.commit();
	}

	private void setAnimation() {
		mFt.setCustomAnimations(R.anim.slide_in_from_right,
				R.anim.slide_out_from_left, R.anim.slide_in_from_left,
				R.anim.slide_out_from_right);
	}

	public JctdCityBean getCity() {
		return city;
	}

	public void setCity(JctdCityBean city) {
		this.city = city;
	}

	public JctdRegionBean getRegion() {
		return region;
	}

	public void setRegion(JctdRegionBean region) {
		this.region = region;
	}

	public JctdSiteBean getSite() {
		return site;
	}

	public void setSite(JctdSiteBean site) {
		this.site = site;
	}

	public JctdBuildingBean getBuilding() {
		return building;
	}

	public void setBuilding(JctdBuildingBean building) {
		this.building  = building ;
	}

	public JctdHouseBean getHouse() {
		return house;
	}

	public void setHouse(JctdHouseBean house) {
		this.house = house;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public String getVerification() {
		return verification;
	}

	public void setVerification(String verification) {
		this.verification = verification;
	}
	

}
