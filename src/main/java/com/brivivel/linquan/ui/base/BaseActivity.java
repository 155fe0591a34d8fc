/*
 * Base for screens that run initData and then setListener after the injected onCreate. Screens
 * share a loading dialog, a full-screen retry tip, a spinning refresh animation and helpers to
 * open other screens. Subclasses show the loading dialog before a request and hide it in the
 * callbacks. Tapping the retry tip calls loadData, which subclasses override to resend their
 * request after super has swapped the tip for the dialog.
 */
package com.brivivel.linquan.ui.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.brivivel.linquan.common.utils.DialogUtils;
import com.brivivel.linquan.ui.fragment.LoadingDialogFragment;

import roboguice.activity.RoboFragmentActivity;

/**
 * 所有界面的基类：注入后依次调用 initData()、setListener()，并提供加载中、加载失败的提示
 */
public abstract class BaseActivity extends RoboFragmentActivity {

	protected Context context;

	/** 刷新按钮的旋转动画 */
	protected Animation rotateAnim;

	/**
	 * Non-null only while the dialog is shown, so showLoadingView never stacks a second dialog and
	 * hideLoadingView does nothing when no dialog is shown.
	 */
	private LoadingDialogFragment loadingDialog;

	private TextView errorView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Turns around the view's centre once per second at a constant speed and repeats until
		// cancelled.
		rotateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setDuration(1000);
		rotateAnim.setRepeatCount(Animation.INFINITE);
		rotateAnim.setInterpolator(new LinearInterpolator());
		// Subclasses use injected views in initData, which relies on super.onCreate having already
		// set up the content.
		initData();
		setListener();
	}

	protected abstract void initData();

	protected abstract void setListener();

	/** 重新加载数据(点击加载失败的提示时调用) */
	protected void loadData() {
		hideErrorView();
		showLoadingView();
	}

	protected void showLoadingView() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialogFragment();
			loadingDialog.show(getSupportFragmentManager(), "loading");
		}
	}

	protected void hideLoadingView() {
		if (loadingDialog != null) {
			// dismissAllowingStateLoss lets a response that arrives after the state is saved still
			// close the dialog without throwing.
			loadingDialog.dismissAllowingStateLoss();
			loadingDialog = null;
		}
	}

	protected void showErrorView() {
		if (errorView == null) {
			errorView = new TextView(this);
			errorView.setText("加载失败，点击屏幕重新加载");
			errorView.setGravity(Gravity.CENTER);
			errorView.setBackgroundColor(Color.WHITE);
			errorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadData();
				}
			});
		}
		// The tip is created once and attached above the content once; later calls only make it
		// visible again.
		if (errorView.getParent() == null) {
			addContentView(errorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		errorView.setVisibility(View.VISIBLE);
	}

	protected void hideErrorView() {
		if (errorView != null) {
			errorView.setVisibility(View.GONE);
		}
	}

	protected void hideEmptyView() {
		hideErrorView();
	}

	protected void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	protected void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	public void showLoginTipDialog() {
		DialogUtils.showLoginTipDialog(this);
	}

	public void back(View v) {
		finish();
	}
}
