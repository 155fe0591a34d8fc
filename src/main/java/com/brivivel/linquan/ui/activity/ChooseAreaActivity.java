/*
 * Walks the user down an area hierarchy of city, region, site, building and house, one list
 * fragment at a time in the content container. The launching intent must carry openType, the level
 * to start at, and operation, read back through getOpcode; the optional extras supply the parent
 * bean for the starting level. Each open method sets the title, pushes a new fragment with the
 * parent bean as its argument onto the back stack, and stores that bean in areaIntent, so the
 * intent gathers the selections made so far. back finishes the activity when only one entry
 * remains and otherwise pops one level.
 */
package com.brivivel.linquan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.google.inject.Inject;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.bean.JctdBuildingBean;
import com.brivivel.linquan.bean.JctdCityBean;
import com.brivivel.linquan.bean.JctdRegionBean;
import com.brivivel.linquan.bean.JctdSiteBean;
import com.brivivel.linquan.ui.base.BaseFragmentActivity;
import com.brivivel.linquan.ui.fragment.area.BuildingListFragment;
import com.brivivel.linquan.ui.fragment.area.CityListFragment;
import com.brivivel.linquan.ui.fragment.area.HouseListFragment;
import com.brivivel.linquan.ui.fragment.area.RegionListFragment;
import com.brivivel.linquan.ui.fragment.area.SiteListFragment;
import com.umeng.analytics.MobclickAgent;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

@ContentView(R.layout.choose_area_main)
public class ChooseAreaActivity extends BaseFragmentActivity {

	private FragmentManager mFm = getSupportFragmentManager();
	private FragmentTransaction mFt;
	/**
	 * Extra key for the operation code, which is required because its InjectExtra is not optional.
	 */
	public static final String OPCODE = "operation";  
	/**
	 * Extra key for the starting level, also required; its value is one of the TYPE constants.
	 */
	public static final String TYPE_OPEN_FRAG = "openType";  
    /**
     * Level codes chosen between in initData, from city (1) down to house (5).
     */
    public static final int TYPE_CITY = 1;  
    public static final int TYPE_REGION = 2;  
    public static final int TYPE_SITE = 3;
    public static final int TYPE_BUILDING = 4;
    public static final int TYPE_HOUSE = 5;
    /**
     * Operation codes passed in through OPCODE; this class only stores them and returns them
     * through getOpcode.
     */
    public static final int OP_CHOOSE_AREA = 2;
    public static final int OP_REGIST = 1;
    
	/**
	 * Optional parent beans; initData only uses the one that matches the starting type, and it may
	 * be null if the extra was not sent.
	 */
	@InjectExtra(optional = true,value="city")
	private JctdCityBean city;

	@InjectExtra(optional = true,value="region")
	private JctdRegionBean region;

	@InjectExtra(optional = true,value="site")
	private JctdSiteBean site;

	@InjectExtra(optional = true,value="building")
	private JctdBuildingBean building;

	@InjectExtra(TYPE_OPEN_FRAG)
	private int type;
	
	@InjectExtra(OPCODE)
	private int opcode;
	
	@InjectView(R.id.action_bar_title) private TextView action_bar_title;
	
	@InjectView(R.id.content) private View content;
	
	public void setTitle(String title){
		action_bar_title.setText(title);
	}

	public int getOpcode() {
		return opcode;
	}
	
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
		// For example, type TYPE_SITE (3) opens the site list for the region extra; any unknown
		// type opens nothing and leaves the container empty.
		switch (type) {
		case TYPE_CITY:
			openCityFrag();
			break;
		case TYPE_REGION:
			openRegionFrag(city);
			break;
		case TYPE_SITE:
			openSiteFrag(region);
			break;
		case TYPE_BUILDING:
			openBuildingFrag(site);
			break;
		case TYPE_HOUSE:
			openHouseFrag(building);
			break;
		default:
			break;
		}
	}

	@Override
	protected void setListener() {
	}

	public void back(View v) {
		// Every open method adds its fragment to the back stack, so a count of 1 means only the
		// first level is showing and popping it would leave the container empty; the activity
		// finishes instead.
		if (mFm.getBackStackEntryCount() == 1) {
			finish();
		}
		else {
			mFm.popBackStackImmediate();
		}
	}

	@Override
	public void onBackPressed() {
		// System back goes through the same rule as the title bar button.
		back(null);
	}

	public void openCityFrag() {
		action_bar_title.setText("选择城市");
        
        // The city level is committed without the slide animations the deeper levels use.
        mFt = getSupportFragmentManager().beginTransaction();
        // The first level is also on the back stack, which is why back checks for a count of 1
        // rather than 0.
        mFt.addToBackStack(null);
        mFt.replace(R.id.content,new CityListFragment());
        mFt.commit(); 
	}

	public void openRegionFrag(JctdCityBean cityBean) {
		action_bar_title.setText("选择区域");  
        mFt = getSupportFragmentManager().beginTransaction();  
        setAnimation();  
        RegionListFragment region = new RegionListFragment();  
        Bundle bundle = new Bundle();  
        bundle.putSerializable("city", cityBean);  
        region.setArguments(bundle);
        mFt.replace(R.id.content, region);  
        mFt.addToBackStack(null);  
        mFt.commit();
        // Records the chosen city in areaIntent; the site, building and house methods add region,
        // site and building the same way as the user goes deeper.
        areaIntent.putExtra("city", cityBean);
	}

	public void openSiteFrag(JctdRegionBean regionBean) {
		action_bar_title.setText("选择小区");  
        mFt = getSupportFragmentManager().beginTransaction();  
        setAnimation();  
        SiteListFragment site = new SiteListFragment();  
        Bundle bundle = new Bundle();  
        bundle.putSerializable("region", regionBean);  
        site.setArguments(bundle);
        mFt.replace(R.id.content, site);  
        mFt.addToBackStack(null);  
        mFt.commit();
        areaIntent.putExtra("region", regionBean);
	}
	
	public void openBuildingFrag(JctdSiteBean siteBean) {
		action_bar_title.setText("选择楼栋");  
        mFt = getSupportFragmentManager().beginTransaction();  
        setAnimation();  
        BuildingListFragment build = new BuildingListFragment();  
        Bundle bundle = new Bundle();  
        bundle.putSerializable("site", siteBean);  
        build.setArguments(bundle);
        mFt.replace(R.id.content, build);  
        mFt.addToBackStack(null);  
        mFt.commit();
        areaIntent.putExtra("site", siteBean);
	}
	
	public void openHouseFrag(JctdBuildingBean buildBean) {
		action_bar_title.setText("选择房号");  
        mFt = getSupportFragmentManager().beginTransaction();  
        setAnimation();  
        HouseListFragment room = new HouseListFragment();  
        Bundle bundle = new Bundle();  
        bundle.putSerializable("building", buildBean);  
        room.setArguments(bundle);
        mFt.replace(R.id.content, room);  
        mFt.addToBackStack(null);  
        mFt.commit();
        areaIntent.putExtra("building", buildBean);
	}
	
	private void setAnimation(){
		mFt.setCustomAnimations(R.anim.slide_in_from_right,
                R.anim.slide_out_from_left, R.anim.slide_in_from_left,
                R.anim.slide_out_from_right);
	}
	
	/**
	 * Intent supplied by injection that gathers the selected parent beans; getAreaIntent exposes
	 * it and setAreaIntent can replace it, which discards what was gathered so far.
	 */
	@Inject private Intent areaIntent;

	public Intent getAreaIntent() {
		return areaIntent;
	}

	public void setAreaIntent(Intent areaIntent) {
		this.areaIntent = areaIntent;
	}

}
