/*
 * Resets the account password using a code sent to the user's phone. The user enters a phone
 * number and asks for a code; getCheckCode posts the number and shows the outcome on
 * btn_get_checkcode. While the screen is in the foreground, an SMS receiver looks for a six-digit
 * code and fills it into the code field. reset checks the four fields in order, then posts the MD5
 * hash of the new password with the phone and code, and on success stores the same hash locally.
 */
package com.brivivel.linquan.ui.activity;

import com.brivivel.linquan.app.Constants;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.bean.JctdCommonResponseBean;
import com.brivivel.linquan.bean.JctdPhoneBean;
import com.brivivel.linquan.bean.JctdUserInfoBean;
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.http.ServerResponseHandler;
import com.brivivel.linquan.common.utils.AppUtil;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.common.utils.LogUtil;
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

@ContentView(R.layout.reset_password)
public class ResetPasswordActivity extends BaseActivity {

	@InjectView(R.id.et_phone)
	CustomEditTextView et_phone;
	// 验证码 文本框
	@InjectView(R.id.et_checkcode)
	EditText et_checkcode;

	@InjectView(R.id.et_pwd)
	CustomEditTextView et_pwd;

	/**
	 * Repeat of the new password; reset only goes ahead when it equals et_pwd exactly.
	 */
	@InjectView(R.id.et_pwd2)
	CustomEditTextView et_pwd2;

	@InjectView(R.id.action_bar_title)
	TextView action_bar_title;

	@InjectView(R.id.btn_get_checkcode)
	ActionProcessButton btn_get_checkcode;

	@InjectView(R.id.btn_reset)
	ActionProcessButton btn_reset;

	protected void initData() {
		action_bar_title.setText("重置密码");
		// The filter for the platform's SMS-received broadcast is built once here and reused by
		// every onResume registration; priority 1000 puts this receiver early among the ordered
		// receivers of that broadcast.
		smsFileter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		smsFileter.setPriority(1000);
	}
	
	protected void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause keeps SMS autofill active only while the
		// screen is in the foreground, and keeps the two calls paired.
		context.registerReceiver(smsReceiver, smsFileter);
	}
	
	protected void onPause() {
		super.onPause();
		context.unregisterReceiver(smsReceiver);
	}

	@Override
	public void onStop() {
		super.onStop();

	}
	
	
	/**
	 * Sends the phone number to request a reset code, and shows btn_get_checkcode as loading until
	 * the reply arrives; the click listener rejects an empty number before calling this.
	 */
	protected void getCheckCode(String phone) {
		JctdPhoneBean bean = new JctdPhoneBean();
		bean.setTelephone(phone);
		btn_get_checkcode.setState(ProcessButton.ButtonState.loading);
		HttpUtil.postBean(Constants.URL.GET_RESET_ACTIVE_CODE, bean,
				new ServerResponseHandler<JctdCommonResponseBean>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, List<JctdCommonResponseBean> response) {
						JctdCommonResponseBean bean = response.get(0);
						if (bean.getStatus()) {
							btn_get_checkcode.setState(ProcessButton.ButtonState.normal);
							// After a successful send the button stays disabled and greyed, so
							// this screen cannot start a second request from it.
							btn_get_checkcode.setEnabled(false);
							btn_get_checkcode.setBackgroundColor(getResources().getColor(R.color.grey_center));
							TipUtil.showShort(context, R.string.tip_send_checkcode);

						} else {
							// A result of -5 is not shown as an error: it gets a tip, and the
							// button returns to normal and stays enabled.
							if (bean.getResult() == -5) {
								TipUtil.showShort(context, "验证码已发送,请注意查收");
								btn_get_checkcode.setState(ProcessButton.ButtonState.normal);
							} else {
								btn_get_checkcode.setState(ProcessButton.ButtonState.error);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						// A failed request leaves the button in its error state but still enabled,
						// so the user can try again.
						btn_get_checkcode.setState(ProcessButton.ButtonState.error);
					}
				});
	}

	protected void setListener() {
		btn_reset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reset();
			}
		});
		// When btn_reset reaches its load-complete point, the screen closes with the left_in
		// transition; reset sets the complete state only after the server accepts the new
		// password.
		btn_reset.setOnLoadCompleteListener(new ProcessButton.OnLoadCompleteListener() {
			public void onLoadComplete() {
				finish();
				AppUtil.loadAnimation(ResetPasswordActivity.this, AppUtil.AnimMode.left_in);
			}
		});
		btn_get_checkcode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String phone = et_phone.getText().toString();
				if (TextUtils.isEmpty(phone)) {
					TipUtil.showShort(context, R.string.please_fill_your_phone);
					YoYo.with(Techniques.Shake).playOn(et_phone);
				} else {
					getCheckCode(phone);
				}
			}
		});
	}

	/**
	 * Validates the fields in the order phone, code, password, repeat, and stops at the first
	 * problem by shaking that field; only an empty phone and a mismatch also show a tip.
	 */
	protected void reset() {
		String phone = et_phone.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			TipUtil.showShort(context, R.string.please_fill_your_phone);
			YoYo.with(Techniques.Shake).playOn(et_phone);
		} else {
			String checkCode = et_checkcode.getText().toString();
			if (TextUtils.isEmpty(checkCode)) {
				YoYo.with(Techniques.Shake).playOn(et_checkcode);
			} else {
				String pwd = et_pwd.getText().toString();
				String pwd2 = et_pwd2.getText().toString();
				if (TextUtils.isEmpty(pwd)) {
					YoYo.with(Techniques.Shake).playOn(et_pwd);
				} else if (TextUtils.isEmpty(pwd2)) {
					YoYo.with(Techniques.Shake).playOn(et_pwd2);
				} else if (!pwd.equals(pwd2)) {
					YoYo.with(Techniques.Shake).playOn(et_pwd2);
					TipUtil.showShort(this, "两次密码输入不一致");
				} else {// 成功
					// The password is hashed before it leaves the device, and the same hash is
					// saved after success, so the stored credential matches what the server
					// accepted.
					final String encodePwd = MD5Util.encode(pwd);
					JctdUserInfoBean bean = new JctdUserInfoBean();
					bean.setUserId(ConfigUtil.getUserId());
					bean.setTelephone(phone);
					bean.setPassword(encodePwd);
					bean.setVerification(checkCode);

					btn_reset.setState(ProcessButton.ButtonState.loading);
					HttpUtil.postBean(Constants.URL.RESET_PASSWORD, bean,
							new ServerResponseHandler<JctdCommonResponseBean>() {
								@Override
								public void onSuccess(int statusCode, Header[] headers,
										List<JctdCommonResponseBean> response) {
									JctdCommonResponseBean bean = response.get(0);
									if (bean.getStatus()) {
										// 修改成功
										btn_reset.setState(ProcessButton.ButtonState.complete);
										// SplashActivity later reads this value back through
										// ConfigUtil.getUserPassword for its background login.
										ConfigUtil.setUserPassword(encodePwd);
									} else {
										btn_reset.setState(ProcessButton.ButtonState.error);
									}

								}

								@Override
								public void onFailure(int statusCode, Header[] headers, String responseString,
										Throwable throwable) {
									super.onFailure(statusCode, headers, responseString, throwable);
									btn_reset.setState(ProcessButton.ButtonState.error);
								}
							});
				}
			}
		}

	}

	IntentFilter smsFileter;
	SMSCodeBroadcastReceiver smsReceiver = new SMSCodeBroadcastReceiver();
	
	/**
	 * Scans each PDU in the SMS broadcast for a message that carries the app's bracketed tag, and
	 * copies the code that follows the marker character into et_checkcode.
	 */
	private class SMSCodeBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Object[] pdus = (Object[]) intent.getExtras().get("pdus");
			for (Object pdu : pdus) {
				SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu);
				String content = sms.getMessageBody();
				LogUtil.e("sms content received");
				// A part without the tag ends the whole scan, so later parts of the same broadcast
				// are not examined.
				if (!content.contains("【i圈邻】"))
					return;
				int index_number_start = content.indexOf("码");
				// The length check keeps the substring in range: with the marker at index 10, the
				// message needs at least 17 characters, so that indexes 11 to 16 exist.
				if (index_number_start == -1 || content.length() < index_number_start + 1 + 6)
					return;
				// the six characters after "码" are taken as the code
				String smsCode = content.substring(index_number_start + 1, index_number_start + 1 + 6);
				// If the six characters are not all digits, the field is left unchanged.
				if (TextUtils.isDigitsOnly(smsCode)) {
					et_checkcode.setText(smsCode);
					TipUtil.showShort(context, "自动填写验证码成功");
				}
			}
		}
	}

}
