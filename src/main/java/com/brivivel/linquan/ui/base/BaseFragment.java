/*
 * Base for fragments that wraps the view from initView in a FrameLayout so a loading spinner and a
 * retry tip can sit above it. onCreate sets context and calls initFirst once. onCreateView builds
 * the wrapper, then onViewCreated runs initData and setListener, so both run again each time the
 * view is recreated. The overlays are built lazily on first show and belong to the current root.
 */
package com.brivivel.linquan.ui.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import roboguice.fragment.RoboFragment;

/**
 * Fragment 基类：initView() 给出界面，注入后依次调用 initData()、setListener()，
 * 并在界面上层提供加载中、加载失败的提示
 */
public abstract class BaseFragment extends RoboFragment {

	protected Context context;

	private FrameLayout rootView;

	private View loadingView;

	private View errorView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		initFirst();
	}

	/** 只在创建时调用一次，此时已注入成员 */
	protected void initFirst() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = new FrameLayout(getActivity());
		rootView.addView(initView(inflater, container, savedInstanceState));
		// The old overlays belonged to the previous root view; clearing them makes the next show
		// call build new ones on this root.
		loadingView = null;
		errorView = null;
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initData();
		setListener();
	}

	protected abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	protected abstract void initData();

	protected abstract void setListener();

	/** 重新加载数据(点击加载失败的提示时调用) */
	public void loadData() {
		hideErrorView();
		showLoadingView();
	}

	protected void showLoadingView() {
		// Before onCreateView there is no root to add overlays to, so the call does nothing.
		if (rootView == null) {
			return;
		}
		if (loadingView == null) {
			FrameLayout layout = new FrameLayout(getActivity());
			// A clickable full-size layer takes taps, so the content underneath cannot be used
			// while loading.
			layout.setClickable(true);
			layout.addView(new ProgressBar(getActivity()), new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			loadingView = layout;
			rootView.addView(loadingView);
		}
		loadingView.setVisibility(View.VISIBLE);
	}

	protected void hideLoadingView() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	protected void showErrorView() {
		if (rootView == null) {
			return;
		}
		if (errorView == null) {
			TextView tip = new TextView(getActivity());
			tip.setText("加载失败，点击屏幕重新加载");
			tip.setGravity(Gravity.CENTER);
			tip.setBackgroundColor(Color.WHITE);
			tip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadData();
				}
			});
			errorView = tip;
			// Added as the root's last child at that moment, so it is drawn above the views
			// already there.
			rootView.addView(errorView);
		}
		errorView.setVisibility(View.VISIBLE);
	}

	protected void hideErrorView() {
		if (errorView != null) {
			errorView.setVisibility(View.GONE);
		}
	}

	protected void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	protected void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(getActivity(), cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
}
