/*
 * Base for fragment-hosting screens that runs initData and then setListener right after onCreate,
 * and whose back(View) finishes the screen with a signature that fits a click callback.
 */
package com.brivivel.linquan.ui.base;

import android.os.Bundle;
import android.view.View;

import roboguice.activity.RoboFragmentActivity;

/**
 * 由多个 Fragment 组成的界面的基类
 */
public abstract class BaseFragmentActivity extends RoboFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		setListener();
	}

	protected abstract void initData();

	protected abstract void setListener();

	public void back(View v) {
		finish();
	}
}
