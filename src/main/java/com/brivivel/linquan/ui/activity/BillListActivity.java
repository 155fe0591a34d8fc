/*
 * Shows property bills in two swipeable tabs, one BillListFragment per entry in TITLES, with a tab
 * indicator bound to the pager. initData sets the title and a house address line built from
 * ConfigUtil, fills the fragments list and then sets the adapter. The indicator is bound after the
 * adapter so it can read the page count and titles. The adapter passes each tab's index to its
 * fragment as the "type" argument.
 */
package com.brivivel.linquan.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.brivivel.iquanlin.R;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.ui.base.BaseFragmentActivity;
import com.brivivel.linquan.ui.fragment.property.BillListFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.bill_list)
public class BillListActivity extends BaseFragmentActivity {

	@InjectView(R.id.action_bar_title)
	TextView action_bar_title;
	
	@InjectView(R.id.pager)
	ViewPager pager;

	@InjectView(R.id.indicator)
	TabPageIndicator indicator;

	@InjectView(R.id.address)
	TextView address;
	
	public static final String[] TITLES = new String[] {"全部账单", "未交账单"};

	/**
	 * Holds one fragment per tab, created in initData; a fragment's index matches its TITLES entry
	 * and its "type" argument.
	 */
	List<Fragment> fragments = new ArrayList<Fragment>(TITLES.length);

	@Override
	protected void initData() {
		action_bar_title.setText("物业账单");
		// Only the city is null-checked and replaced by an empty string; site, building and house
		// are appended exactly as ConfigUtil returns them.
		address.setText("房屋："+ (ConfigUtil.getCity() == null ?"":ConfigUtil.getCity())+ConfigUtil.getSite()+ConfigUtil.getBuilding()+ConfigUtil.getHouse());
		
		for (int i = 0; i < TITLES.length; i++) {
			fragments.add(new BillListFragment());
		}
		pager.setAdapter(new BillFragmentAdapter(getSupportFragmentManager()));
		indicator.setViewPager(pager);
	}

	@Override
	protected void setListener() {
	}

	private class BillFragmentAdapter extends FragmentStatePagerAdapter {
		public BillFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Bundle bundle = new Bundle();  
			bundle.putInt("type", position);  
			// Position 0 (the first title) gets type 0 and position 1 gets type 1, and the same
			// stored fragment instance is returned for that position.
			fragments.get(position).setArguments(bundle);
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			// The count follows the fragments list, so it equals TITLES.length once initData has
			// filled it.
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}
	}
	
	
}
