/*
 * Confirms the registrant's phone number. The verification string passed in from the area step is
 * shown with its first five and last two characters, and the user types the four hidden middle
 * characters into four single-character boxes. A text watcher moves focus from box to box, and a
 * key listener clears every box on delete. Next records the chosen role on RegistActivity, splices
 * the typed characters back into the string, and posts it with the site id, building and house to
 * the check URL. On a true status it stores the result on the activity and, once loading
 * completes, opens the account step.
 */
package com.brivivel.linquan.ui.fragment.regist;

import com.brivivel.linquan.app.Constants;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.inject.Inject;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.bean.JctdCommonResponseBean;
import com.brivivel.linquan.bean.JctdRegisterVerificationBean;
import com.brivivel.linquan.bean.JctdVerificationCheckBean;
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.http.ServerResponseHandler;
import com.brivivel.linquan.common.utils.TipUtil;
import com.brivivel.linquan.ui.activity.RegistActivity;
import com.brivivel.linquan.ui.base.BaseFragment;
import com.brivivel.linquan.view.progressbutton.ActionProcessButton;
import com.brivivel.linquan.view.progressbutton.ProcessButton;

import java.util.List;

import org.apache.http.Header;

import roboguice.inject.InjectView;

public class IdentityInfoFragment extends BaseFragment {

	@InjectView(R.id.tv_front_num)
	private TextView tv_front_num;

	@InjectView(R.id.tv_rear_num)
	private TextView tv_rear_num;

	@InjectView(R.id.et_phone_6)
	private EditText et_phone_6;

	@InjectView(R.id.et_phone_7)
	private EditText et_phone_7;

	@InjectView(R.id.et_phone_8)
	private EditText et_phone_8;

	@InjectView(R.id.et_phone_9)
	private EditText et_phone_9;

	@InjectView(R.id.identifier)
	private RadioGroup typeGroup;

	@InjectView(R.id.btn_next)
	private ActionProcessButton btn_next;

	@Inject
	private InputMethodManager inputMethodManager;

	private RegistActivity mActivity;

	/**
	 * Read from the "verification" fragment argument in initData. Its string must be at least 11
	 * characters long for the substrings taken from it.
	 */
	private JctdRegisterVerificationBean verification;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.registe_identity_info, null);
	}

	@Override
	public void onPause() {
		btn_next.setState(ProcessButton.ButtonState.normal);
		super.onPause();
	}

	@Override
	protected void initData() {
		mActivity = (RegistActivity) getActivity();
		verification = (JctdRegisterVerificationBean) getArguments()
				.getSerializable("verification");
		showPhoneTipNum();
	}

	/**
	 * For a verification of "ABCDEFGHIJK", the front label shows "ABC - DE" and the rear label
	 * shows "JK", leaving positions 5 to 8 for the user to type.
	 */
	private void showPhoneTipNum() {
		String phone = verification.getVerification();
		StringBuffer sb = new StringBuffer();
		sb.append(phone.substring(0, 3)).append(" - ")
				.append(phone.substring(3, 5));
		tv_front_num.setText(sb.toString());
		tv_rear_num.setText(phone.substring(9, 11));
	}

	public void nextClick() {
		final String phone_6 = et_phone_6.getText().toString();
		final String phone_7 = et_phone_7.getText().toString();
		String phone_8 = et_phone_8.getText().toString();
		String phone_9 = et_phone_9.getText().toString();
		// All four boxes must be non-empty; their contents are not otherwise checked.
		if (TextUtils.isEmpty(phone_6) || TextUtils.isEmpty(phone_7)
				|| TextUtils.isEmpty(phone_8) || TextUtils.isEmpty(phone_9)) { // 判断手机号是否填充完毕
			TipUtil.showShort(context, R.string.please_fill_phone);
		} else {
			// Role codes 1, 2 and 3 map to yezhu, jiashu and zuke. With no button checked, the
			// role on the activity is left as it was.
			switch (typeGroup.getCheckedRadioButtonId()) {
			case R.id.yezhu:
				mActivity.setRole(1);
				break;
			case R.id.jiashu:
				mActivity.setRole(2);
				break;
			case R.id.zuke:
				mActivity.setRole(3);
				break;
			default:
				break;
			}
			final String temp = new StringBuilder(phone_6).append(phone_7)
					.append(phone_8).append(phone_9).toString();
			final StringBuffer phone = new StringBuffer(
					verification.getVerification());
			// Replaces characters 5 to 8 with the typed ones; for example, "ABCDEFGHIJK" with
			// boxes 1, 2, 3, 4 becomes "ABCDE1234JK".
			phone.replace(5, 9, temp);
			JctdVerificationCheckBean bean = new JctdVerificationCheckBean();
			// Uses the site, building and house stored on the activity by the area step, so all
			// three must already be set.
			bean.setId(mActivity.getSite().getId());
			bean.setBuilding(mActivity.getBuilding().getBuilding());
			bean.setHouse(mActivity.getHouse().getHouse());
			bean.setVerification(phone.toString());
			btn_next.setState(ProcessButton.ButtonState.loading);
			HttpUtil.postBean(Constants.URL.REGIST_VERIFY_CHECK, bean,
				new ServerResponseHandler<JctdCommonResponseBean>() {
				
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							List<JctdCommonResponseBean> response) {
						JctdCommonResponseBean bean = response.get(0);
						// Only a true status stores the rebuilt string on the activity and
						// completes the button; a false status shows the error state instead.
						if (bean.getStatus()) {
							btn_next.setState(ProcessButton.ButtonState.complete);
							mActivity.setVerification(phone.toString());
						} else {
							btn_next.setState(ProcessButton.ButtonState.error);
						}
						return;
					}
				
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						btn_next.setState(ProcessButton.ButtonState.error);
						return;
					}
				});
		}
	}
	
	@Override
	protected void setListener() {
		et_phone_6.addTextChangedListener(new PhoneTextWatcher(et_phone_6));
		et_phone_7.addTextChangedListener(new PhoneTextWatcher(et_phone_7));
		et_phone_8.addTextChangedListener(new PhoneTextWatcher(et_phone_8));
		et_phone_9.addTextChangedListener(new PhoneTextWatcher(et_phone_9));
		et_phone_6.setOnKeyListener(keyListener);
		et_phone_7.setOnKeyListener(keyListener);
		et_phone_8.setOnKeyListener(keyListener);
		et_phone_9.setOnKeyListener(keyListener);
		btn_next.setOnLoadCompleteListener(new ProcessButton.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete() {
				((RegistActivity) getActivity()).openAccountInfo();
			}
		});
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextClick();
			}
		});
	}

	/**
	 * A single listener instance is shared by all four boxes.
	 */
	private PhoneKeyListener keyListener = new PhoneKeyListener();

	private class PhoneKeyListener implements View.OnKeyListener {
		/**
		 * The key action is not checked, so both the press and the release of delete run the
		 * clearing.
		 */
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_DEL) { // 按删除键时清空全部输入并回到第一格
				et_phone_6.setText("");
				et_phone_7.setText("");
				et_phone_8.setText("");
				et_phone_9.setText("");
				et_phone_6.requestFocus();
			}
			// Returning false leaves the key event to the box's normal handling.
			return false;
		}
	}

	private class PhoneTextWatcher implements TextWatcher {
		private EditText edittext;

		public PhoneTextWatcher(EditText edittext) {
			this.edittext = edittext;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Clearing a box sets its text to empty, which fails this length check, so the delete
			// handler's clearing does not move focus.
			if (s.length() >= 1) {
				if (edittext == et_phone_9) {
					inputMethodManager.hideSoftInputFromWindow(getActivity()
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏软键盘
				} else {
					// Moves to the next box found to the right. This relies on one existing for
					// boxes 6 to 8.
					edittext.focusSearch(View.FOCUS_RIGHT).requestFocus();
				}
			}
		}
	}
}
