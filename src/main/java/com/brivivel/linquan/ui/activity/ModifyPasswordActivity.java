/*
 * Checks the old and new password fields on the device, then posts the MD5 hash of the new
 * password and, on a positive reply, stores that hash as the saved password. Checks run in field
 * order and stop at the first failure, shaking the field at fault; the submit button's state
 * reports the server outcome.
 */
package com.brivivel.linquan.ui.activity;

import com.brivivel.linquan.app.Constants;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.bean.JctdCommonResponseBean;
import com.brivivel.linquan.bean.JctdUserInfoBean;
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.http.ServerResponseHandler;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.common.utils.MD5Util;
import com.brivivel.linquan.common.utils.TipUtil;
import com.brivivel.linquan.ui.base.BaseActivity;
import com.brivivel.linquan.view.custom.CustomEditTextView;
import com.brivivel.linquan.view.progressbutton.ActionProcessButton;
import com.brivivel.linquan.view.progressbutton.ProcessButton;

import java.util.List;

import org.apache.http.Header;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * @description 修改密码
 */
@ContentView(R.layout.modify_password)
public class ModifyPasswordActivity extends BaseActivity {

	@InjectView(R.id.action_bar_title)
	private TextView action_bar_title;

	@InjectView(R.id.btn_submit)
	private ActionProcessButton btn_submit;

	@InjectView(R.id.et_old_pwd)
	private CustomEditTextView et_old_pwd;

	@InjectView(R.id.et_new_pwd)
	private CustomEditTextView et_new_pwd;

	@InjectView(R.id.et_new_pwd2)
	private CustomEditTextView et_new_pwd2;

	@Override
	protected void initData() {
		action_bar_title.setText("修改密码");
	}

	@Override
	protected void setListener() {
		// Closing the screen is left to the button's load-complete callback, not the response
		// handler.
		btn_submit.setOnLoadCompleteListener(new ProcessButton.OnLoadCompleteListener() {

			@Override
			public void onLoadComplete() {
				// 动画结束时的操作
				finish();
			}
		});

		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击后提交修改
				postModifyData();
			}
		});

	}

	protected void postModifyData() {
		String oldPwd = et_old_pwd.getText().toString();
		if (TextUtils.isEmpty(oldPwd)) {
			YoYo.with(Techniques.Shake).playOn(et_old_pwd);
			return;
		} else if (!MD5Util.encode(oldPwd).equals(ConfigUtil.getUserPassword())) {
			YoYo.with(Techniques.Shake).playOn(et_old_pwd);
			TipUtil.showShort(this, "原密码输入不正确");
			return;
		}

		String newPwd = et_new_pwd.getText().toString();
		String newPwd2 = et_new_pwd2.getText().toString();

		if (TextUtils.isEmpty(newPwd)) {
			YoYo.with(Techniques.Shake).playOn(et_new_pwd);
			return;
		} else if (TextUtils.isEmpty(newPwd2)) {
			YoYo.with(Techniques.Shake).playOn(et_new_pwd2);
			return;
		} else if (!newPwd.equals(newPwd2)) {
			YoYo.with(Techniques.Shake).playOn(et_new_pwd2);
			TipUtil.showShort(this, "两次密码输入不一致");
			return;
		}

		final String encodePwd = MD5Util.encode(newPwd);
		// 执行修改
		JctdUserInfoBean bean = new JctdUserInfoBean();
		bean.setUserId(ConfigUtil.getUserId());
		bean.setTelephone(ConfigUtil.getUserPhone());
		bean.setPassword(encodePwd);
		// The verification field carries the saved hash of the old password, read before it is
		// replaced on success.
		bean.setVerification(ConfigUtil.getUserPassword());

		HttpUtil.postBean(Constants.URL.MODIFY_PASSWORD, bean,
				new ServerResponseHandler<JctdCommonResponseBean>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							List<JctdCommonResponseBean> response) {
						// Only the first bean of the reply is read; an empty list would throw
						// here.
						JctdCommonResponseBean bean = response.get(0);
						if (bean.getStatus()) {
							// On success the button turns complete and the saved hash becomes the
							// new one, so the next local old-password check compares against it.
							btn_submit.setState(ProcessButton.ButtonState.complete);
							// 更新密码
							ConfigUtil.setUserPassword(encodePwd);
						} else {
							btn_submit.setState(ProcessButton.ButtonState.error);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// Network or server failures end in the same error state as a negative
						// status.
						btn_submit.setState(ProcessButton.ButtonState.error);
					}

				});

	}

}
