/*
 * Shows the user agreement screen: the layout supplies the full text, so initData only sets the
 * action-bar title and there are no listeners to register.
 */
package com.brivivel.linquan.ui.activity;

import android.widget.TextView;

import com.brivivel.iquanlin.R;
import com.brivivel.linquan.ui.base.BaseActivity;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 用户协议(协议全文写在布局 activity_protocol 中)
 */
@ContentView(R.layout.activity_protocol)
public class ProtocolActivity extends BaseActivity {

	@InjectView(R.id.action_bar_title)
	private TextView action_bar_title;

	@Override
	protected void initData() {
		action_bar_title.setText("用户协议");
	}

	@Override
	protected void setListener() {
	}
}
