/*
 * Hosts two news tabs in a ViewPager with a tab indicator: the general news feed and the property
 * notices list, both injected. initData calls initViewPager, which adds the two fragments to the
 * injected list in that order and binds them to a CommonPageAdapter over the child fragment
 * manager. Tab titles come from the TITLES array, whose order matches the order of the fragments.
 */
package com.brivivel.linquan.ui.fragment.property;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.inject.Inject;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.ui.adapter.CommonPageAdapter;
import com.brivivel.linquan.ui.base.BaseFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

/**
 * The two tab fragments are injected instances, so each tab shows the same fragment object for as
 * long as this host lives.
 */
public class NewsMainFragment extends BaseFragment {
	@Inject
	NewsCommonFragment newsCommomFragment;
	@Inject
	NewsWuyeFragment newsWuyeFragment;

	@InjectView(R.id.pager)
	ViewPager mViewPager;
	@InjectView(R.id.indicator)
	TabPageIndicator mIndicator;

	@InjectResource(R.string.title_common_news)
	private String title_common_news;

	@InjectResource(R.string.title_wuye_news)
	private String title_wuye_news;

	/**
	 * Tab titles by position: index 0 labels the first fragment added, index 1 the second.
	 */
	private final String[] TITLES = { "新闻资讯", "物业通告" };
	@Inject
	private ArrayList<Fragment> fragments;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initViewPager() {
		// Order matters: the adapter maps fragment position to TITLES position.
		fragments.add(newsCommomFragment);

		fragments.add(newsWuyeFragment);

		// The child fragment manager is used because the tabs are fragments nested inside this
		// fragment.
		CommonPageAdapter adapter = new CommonPageAdapter(
				getChildFragmentManager(), fragments, TITLES);
		mViewPager.setAdapter(adapter);
		mIndicator.setViewPager(mViewPager);
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.news_fragment, null);
	}

	@Override
	protected void initData() {
		initViewPager();
	}

	@Override
	protected void setListener() {

	}
}
