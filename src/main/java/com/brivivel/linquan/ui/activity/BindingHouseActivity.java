/*
 * Hosts a two-step house binding flow in one container. initData shows a BindingAreaFragment, and
 * openIdentityInfo replaces it with a BindingIdentityFragment carrying a verification bean, pushed
 * onto the back stack with slide animations. The getters and setters keep the chosen city, region,
 * site, building, house, role and verification string on the activity while the fragments replace
 * one another. back pops the identity step first and finishes the activity only when there is
 * nothing left to pop. Activity results are forwarded to the area fragment.
 */
package com.brivivel.linquan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.brivivel.iquanlin.R;
import com.brivivel.linquan.bean.JctdBuildingBean;
import com.brivivel.linquan.bean.JctdCityBean;
import com.brivivel.linquan.bean.JctdHouseBean;
import com.brivivel.linquan.bean.JctdRegionBean;
import com.brivivel.linquan.bean.JctdRegisterVerificationBean;
import com.brivivel.linquan.bean.JctdSiteBean;
import com.brivivel.linquan.ui.base.BaseFragmentActivity;
import com.brivivel.linquan.ui.fragment.BindingAreaFragment;
import com.brivivel.linquan.ui.fragment.BindingIdentityFragment;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_binding_house)
public class BindingHouseActivity extends BaseFragmentActivity {

	private FragmentManager mFm = getSupportFragmentManager();
	private FragmentTransaction mFt;
	/**
	 * One instance is reused by openAreaInfo and is the target of every forwarded activity result.
	 */
	private BindingAreaFragment areaFragment = new BindingAreaFragment();
	@InjectView(R.id.action_bar_title) private TextView action_bar_title;
	private JctdCityBean city;
	private JctdRegionBean region;
	private JctdSiteBean site;
	private JctdBuildingBean building;
	private JctdHouseBean house;
	private int role;
	private String verification;

	@Override
	protected void initData() {
		action_bar_title.setText("房屋绑定");
		openAreaInfo();
	}

	@Override
	protected void setListener() {

	}

	public void back(View v) {
		// popBackStackImmediate returns false when the back stack is empty, so on the area step,
		// which is never added to the back stack, back finishes the activity.
		if (!mFm.popBackStackImmediate()) {
			finish();
		}
	}
	
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        // Results are forwarded whatever the request code, and even while the identity step is
        // showing.
        areaFragment.onActivityResult(requestCode, resultCode, data);
    }  
    
	public void openAreaInfo() {
		mFt = mFm.beginTransaction();
		// This replace is not added to the back stack, so the area step stays the root of the
		// flow.
		mFt.replace(R.id.registe_content, areaFragment);
		mFt.commit();
	}
	
	public void openIdentityInfo(JctdRegisterVerificationBean verification) {
		mFt = mFm.beginTransaction();
		// setAnimation configures mFt, so it has to run after beginTransaction has assigned the
		// new transaction and before commit.
		setAnimation();
		BindingIdentityFragment identity = new BindingIdentityFragment();
		Bundle bundle = new Bundle();  
		bundle.putSerializable("verification", verification);  
		identity.setArguments(bundle);
		mFt.replace(R.id.registe_content, identity);
		// This back stack entry is what lets back return from the identity step to the area step.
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
		this.building = building;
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
