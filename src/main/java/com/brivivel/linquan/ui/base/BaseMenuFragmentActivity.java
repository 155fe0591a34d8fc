/*
 * Puts every content view set on the screen inside a SlidingMenu. Each setContentView override
 * lets the platform install the view first; wrapContent then moves it into the menu's content slot
 * and puts the menu in its place. getSlidingMenu creates the menu lazily and reuses it, and
 * onCreate creates it before initData and setListener run.
 */
package com.brivivel.linquan.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivivel.linquan.common.utils.DialogUtils;
import com.brivivel.linquan.view.slidingmenu.SlidingMenu;

import roboguice.activity.RoboFragmentActivity;

/**
 * 带左侧滑动菜单的界面基类：setContentView 的内容放在 SlidingMenu 的上层，
 * setBehindContentView 的内容是菜单。两者都可以重复调用(新内容替换旧内容)
 */
public abstract class BaseMenuFragmentActivity extends RoboFragmentActivity {

	protected Context context;

	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		getSlidingMenu();
		initData();
		setListener();
	}

	protected abstract void initData();

	protected abstract void setListener();

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		wrapContent();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		wrapContent();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		wrapContent();
	}

	/**
	 * Activity 已经把新内容放进内容区(并注入了 @InjectView)，
	 * 这里把它移到 SlidingMenu 的上层，再把 SlidingMenu 放回内容区
	 */
	private void wrapContent() {
		// Takes the newly set view as the content frame's only child, because setContentView has
		// just replaced whatever was there, including the SlidingMenu added by an earlier call.
		ViewGroup contentParent = (ViewGroup) findViewById(android.R.id.content);
		View content = contentParent.getChildAt(0);
		contentParent.removeView(content);
		getSlidingMenu().setContent(content);
		// The same SlidingMenu is added back each time, so its menu view and state carry over to a
		// later setContentView.
		contentParent.addView(getSlidingMenu());
	}

	public void setBehindContentView(int layoutResId) {
		// Inflates with the menu as parent for layout params but with attachToRoot false, so only
		// setMenu places the view.
		getSlidingMenu().setMenu(LayoutInflater.from(this).inflate(layoutResId, getSlidingMenu(), false));
	}

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
		}
		return mSlidingMenu;
	}

	public void showMenu() {
		getSlidingMenu().showMenu();
	}

	public void showLoginTipDialog() {
		DialogUtils.showLoginTipDialog(this);
	}

	public void back(View v) {
		finish();
	}
}
