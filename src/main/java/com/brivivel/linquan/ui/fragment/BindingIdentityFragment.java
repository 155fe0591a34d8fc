/*
 * Second binding step: the user supplies the four digits of a phone number that the screen does
 * not show, taking the other digits from the verification bean in the fragment arguments, and
 * picks a role. nextClick rebuilds the full number and posts it with the chosen site, building and
 * house to REGIST_VERIFY_CHECK. On a true status it stores the number on BindingHouseActivity and
 * calls memberHouseBind with the user's saved phone and password. A true bind status sets the
 * button to complete, and the button's load-complete listener returns RESULT_OK and finishes the
 * activity. PhoneTextWatcher moves focus through the digit fields.
 */
package com.brivivel.linquan.ui.fragment;

import com.brivivel.linquan.app.Constants;
import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.brivivel.linquan.bean.JctdMemberHouseBindBean;
import com.brivivel.linquan.bean.JctdRegisterVerificationBean;
import com.brivivel.linquan.bean.JctdVerificationCheckBean;
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.http.ServerResponseHandler;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.common.utils.TipUtil;
import com.brivivel.linquan.ui.activity.BindingHouseActivity;
import com.brivivel.linquan.ui.base.BaseFragment;
import com.brivivel.linquan.view.progressbutton.ActionProcessButton;
import com.brivivel.linquan.view.progressbutton.ProcessButton;

import java.util.List;

import org.apache.http.Header;

import roboguice.inject.InjectView;

/**
 * 手机号验证Fragment
 */
public class BindingIdentityFragment extends BaseFragment {

	/**
	 * Used to hide the keyboard once the last digit field is filled.
	 */
	@Inject private InputMethodManager inputMethodManager;

	@InjectView(R.id.btn_next)
	private ActionProcessButton btn_next;
	@InjectView(R.id.tv_front_num)
	private TextView tv_front_num;
	@InjectView(R.id.tv_rear_num)
	private TextView tv_rear_num;
	/**
	 * One field per missing digit; in order they fill characters 5 to 8 of the number.
	 */
	@InjectView(R.id.et_phone_6)
	private EditText et_phone_6;
	@InjectView(R.id.et_phone_7)
	private EditText et_phone_7;
	@InjectView(R.id.et_phone_8)
	private EditText et_phone_8;
	@InjectView(R.id.et_phone_9)
	private EditText et_phone_9;
	
	/**
	 * Role picker; nextClick maps its checked id to role 1, 2 or 3.
	 */
	@InjectView(R.id.identifier)
	private RadioGroup typeGroup;
	
	private BindingHouseActivity mActivity;

	/**
	 * Template number: showPhoneTipNum and nextClick both index into its verification string.
	 */
	private JctdRegisterVerificationBean verification;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.registe_identity_info, null);
		return view;
	}

	@Override
	protected void initData() {
		mActivity = (BindingHouseActivity) getActivity();

		// Requires a "verification" entry in the arguments, supplied by whoever creates this
		// fragment.
		verification = (JctdRegisterVerificationBean)getArguments().getSerializable("verification");

		showPhoneTipNum();
	}

	private void showPhoneTipNum() {
		// Needs at least 11 characters: for abcdefghijk the front text reads "abc - de" and the
		// rear text "jk", leaving characters 5 to 8 for the user.
		String phone = verification.getVerification();
		StringBuffer sb = new StringBuffer();
		sb.append(phone.substring(0,3)).append(" - ").append(phone.substring(3,5));
		tv_front_num.setText(sb.toString());
		tv_rear_num.setText(phone.substring(9,11));

	}

	/**
	 * 下一步
	 */
	public void nextClick() {
		String phone_6 = et_phone_6.getText().toString();
		String phone_7 = et_phone_7.getText().toString();
		String phone_8 = et_phone_8.getText().toString();
		String phone_9 = et_phone_9.getText().toString();
		// All four fields must be non-empty before anything is sent.
		if(TextUtils.isEmpty(phone_6)||
		   TextUtils.isEmpty(phone_7)||
		   TextUtils.isEmpty(phone_8)||
		   TextUtils.isEmpty(phone_9)){
			TipUtil.showShort(context, R.string.please_fill_phone);
			return;
		}

		int checkedRadioButtonId = typeGroup.getCheckedRadioButtonId();
		// With nothing checked the id is -1, which matches no case and keeps whatever role the
		// activity already had.
		switch (checkedRadioButtonId) {
		case R.id.yezhu:
			mActivity.setRole(1);
			break;
		case R.id.jiashu:
			mActivity.setRole(2);
			break;
		case R.id.zuke:
			mActivity.setRole(3);
			break;
		}
		String temp = phone_6 + phone_7 + phone_8 + phone_9;
		final StringBuffer phone = new StringBuffer(verification.getVerification());
		// Overwrites characters 5 to 8 of the template with the typed text: abcdefghijk with 1, 2,
		// 3, 4 typed becomes abcde1234jk.
		phone.replace(5,9,temp);

		JctdVerificationCheckBean bean = new JctdVerificationCheckBean();
		bean.setId(mActivity.getSite().getId());
		bean.setBuilding(mActivity.getBuilding().getBuilding());
		bean.setHouse(mActivity.getHouse().getHouse());
		bean.setVerification(phone.toString());

		// The button stays in loading through both requests; only its text changes between
		// checking and binding.
		btn_next.setLoadingText("验证中...");
		btn_next.setState(ProcessButton.ButtonState.loading);
		HttpUtil.postBean(Constants.URL.REGIST_VERIFY_CHECK, bean, new ServerResponseHandler<JctdCommonResponseBean>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, List<JctdCommonResponseBean> response) {
				JctdCommonResponseBean bean = response.get(0);

				// A false status ends the flow in the error state. The number is stored on the
				// activity only after acceptance, because memberHouseBind reads it back from
				// there.
				if(bean.getStatus()){
					btn_next.setLoadingText("绑定中...");
					mActivity.setVerification(phone.toString());
					// Binding sends the phone and password saved in ConfigUtil, not the number
					// just checked.
					memberHouseBind(ConfigUtil.getUserPhone(), ConfigUtil.getUserPassword());
				}else{
					btn_next.setState(ProcessButton.ButtonState.error);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				btn_next.setState(ProcessButton.ButtonState.error);
			}
		});
	}

	/**
	 * Posts the binding: building, house, site id, role and the checked number held by the
	 * activity, plus the given credentials. It must run after a successful check, since the
	 * verification value comes from mActivity.
	 */
	protected void memberHouseBind(String phone, String pwd) {

		JctdMemberHouseBindBean bean = new JctdMemberHouseBindBean();
		bean.setBuilding(mActivity.getBuilding().getBuilding());
		bean.setHouse(mActivity.getHouse().getHouse());
		bean.setPassword(pwd);
		bean.setTelephone(phone);
		bean.setRole(mActivity.getRole());
		bean.setSiteId(mActivity.getSite().getId());
		bean.setVerification(mActivity.getVerification());

		HttpUtil.postBean(Constants.URL.HOUSE_BIND, bean, new ServerResponseHandler<JctdCommonResponseBean>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, List<JctdCommonResponseBean> response) {
				JctdCommonResponseBean bean = response.get(0);

				if(bean.getStatus()){
					// The complete state is the success signal; setListener registers the handler
					// that runs when the button reports load completion.
					btn_next.setState(ProcessButton.ButtonState.complete);
				}else{
					btn_next.setErrorText("绑定失败，请重试");
					btn_next.setState(ProcessButton.ButtonState.error);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				btn_next.setState(ProcessButton.ButtonState.error);
			}
		});
	}

	@Override
	protected void setListener() {
		
				et_phone_6.addTextChangedListener(new PhoneTextWatcher(et_phone_6));
				et_phone_7.addTextChangedListener(new PhoneTextWatcher(et_phone_7));
				et_phone_8.addTextChangedListener(new PhoneTextWatcher(et_phone_8));
				et_phone_9.addTextChangedListener(new PhoneTextWatcher(et_phone_9));

		btn_next.setOnLoadCompleteListener(new ProcessButton.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete() {
				// RESULT_OK tells the caller of the activity that binding finished.
				mActivity.setResult(Activity.RESULT_OK);
				mActivity.finish();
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
	 * Auto-advances input: once a field holds any character, focus jumps to the next focusable
	 * view. After the last field the keyboard is hidden instead.
	 */
	private class PhoneTextWatcher implements TextWatcher{

		private EditText edittext;
		public PhoneTextWatcher(EditText edittext){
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
			if(s.length()>=1){
				if(edittext==et_phone_9){
					// Dismisses the keyboard through the window token of whichever view currently
					// has focus.
					inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					
				}else{
					edittext.focusSearch(View.FOCUS_FORWARD).requestFocus();
				}
			}
		}
	}
}
