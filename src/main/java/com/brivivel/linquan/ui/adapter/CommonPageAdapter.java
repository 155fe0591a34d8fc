/*
 * Serves a fixed list of fragments to a ViewPager, with one title per page.
 */
package com.brivivel.linquan.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 带标题的 Fragment 分页适配器；页数取 Fragment 数和标题数中较小的一个
 */
public class CommonPageAdapter extends FragmentPagerAdapter {

	private final List<Fragment> mFragments;
	private final String[] mTitles;

	public CommonPageAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
		super(fm);
		mFragments = fragments;
		mTitles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		// The count is the smaller of the two sizes, e.g. 4 fragments and 3 titles give 3 pages,
		// so getItem and getPageTitle are never asked for an index past either one.
		return Math.min(mFragments.size(), mTitles.length);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles[position];
	}
}
