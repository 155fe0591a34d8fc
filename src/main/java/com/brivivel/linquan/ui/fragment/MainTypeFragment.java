/*
 * Side-menu fragment that shows the user name or a guest login prompt, plus the site, and forwards
 * menu taps to the main screen. Each SECTIONS pair links a menu item to a bottom-tab view in the
 * host activity; a tap closes the menu and clicks that tab.
 */
package com.brivivel.linquan.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivivel.iquanlin.R;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.ui.activity.LoginActivity;
import com.brivivel.linquan.ui.base.BaseFragment;
import com.brivivel.linquan.ui.base.BaseMenuFragmentActivity;

import roboguice.inject.InjectView;

/**
 * 侧滑菜单：当前用户、社区和主界面的四个栏目
 */
public class MainTypeFragment extends BaseFragment implements View.OnClickListener {

	/** 菜单项及其对应的主界面底部栏目 */
	private static final int[][] SECTIONS = { { R.id.menu_news, R.id.ll_maintab_news },
			{ R.id.menu_house, R.id.ll_maintab_house }, { R.id.menu_forum, R.id.ll_maintab_forum },
			{ R.id.menu_shop, R.id.ll_maintab_shop } };

	@InjectView(R.id.tv_user_name)
	private TextView tv_user_name;

	@InjectView(R.id.tv_site)
	private TextView tv_site;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main_type_fragment, null);
	}

	@Override
	protected void initData() {
		if (ConfigUtil.isLoginSuccess()) {
			tv_user_name.setText(ConfigUtil.getUserName());
		} else {
			tv_user_name.setText("游客，点此登录");
		}
		tv_site.setText(ConfigUtil.getSite());
	}

	@Override
	protected void setListener() {
		// Only guests get a click listener on the name, so for logged-in users onClick never
		// receives tv_user_name.
		if (!ConfigUtil.isLoginSuccess()) {
			tv_user_name.setOnClickListener(this);
		}
		for (int[] section : SECTIONS) {
			// getView() is already set here because setListener runs from onViewCreated.
			getView().findViewById(section[0]).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == tv_user_name) {
			startActivity(new Intent(context, LoginActivity.class));
			return;
		}
		for (int[] section : SECTIONS) {
			if (section[0] == v.getId()) {
				((BaseMenuFragmentActivity) getActivity()).getSlidingMenu().showContent();
				// The tab is looked up in the activity's view tree, not this fragment's, and
				// performClick runs its listener as if it were tapped.
				getActivity().findViewById(section[1]).performClick();
			}
		}
	}
}
