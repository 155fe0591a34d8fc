/*
 * Handles login and links to the register, reset-password and guest screens. Login runs in two
 * requests. The first sends the phone, the MD5 of the password and the push registration id. If
 * the server accepts, the second fetches the profile and bound houses, which are saved through
 * ConfigUtil. The button's complete state then fires OnLoadCompleteListener, which opens
 * MainActivity.
 */
package com.brivivel.linquan.ui.activity;

import java.util.List;

import org.apache.http.Header;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brivivel.iquanlin.R;
import com.brivivel.linquan.app.Constants;
import com.brivivel.linquan.bean.JctdBindHouseBean;
import com.brivivel.linquan.bean.JctdCommonResponseBean;
import com.brivivel.linquan.bean.JctdLoginBean;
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
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.umeng.message.UmengRegistrar;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 登录，以及注册、找回密码、游客浏览的入口
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	@InjectView(R.id.action_bar_title)
	private TextView action_bar_title;

	@InjectView(R.id.et_phone)
	private CustomEditTextView et_phone;

	@InjectView(R.id.et_pwd)
	private CustomEditTextView et_pwd;

	@InjectView(R.id.btn_login)
	private ActionProcessButton btn_login;

	@InjectView(R.id.tv_regist)
	private View tv_regist;

	@InjectView(R.id.tv_forget_pwd)
	private View tv_forget_pwd;

	@InjectView(R.id.tv_visit)
	private View tv_visit;

	@Override
	protected void initData() {
		action_bar_title.setText("登录");
		// Prefills the last saved phone, which is "" after a fresh install.
		et_phone.setText(ConfigUtil.getUserPhone());
	}

	@Override
	protected void setListener() {
		btn_login.setOnClickListener(this);
		tv_regist.setOnClickListener(this);
		tv_forget_pwd.setOnClickListener(this);
		tv_visit.setOnClickListener(this);
		// Runs when the button reaches its complete state, which loadUserInfo sets only after all
		// values are saved. MainActivity therefore starts with the stored user and house already
		// in place.
		btn_login.setOnLoadCompleteListener(new ProcessButton.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete() {
				openActivity(MainActivity.class);
				// The login screen is finished, so Back from MainActivity does not return to it.
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.tv_regist:
			openActivity(RegistActivity.class);
			break;
		case R.id.tv_forget_pwd:
			openActivity(ResetPasswordActivity.class);
			break;
		case R.id.tv_visit:
			// 游客浏览，登录界面保留在下面
			openActivity(VisitAreaActivity.class);
			break;
		default:
			break;
		}
	}

	private void login() {
		// The phone is trimmed, but the password is not, so leading or trailing spaces become part
		// of the hash.
		final String phone = et_phone.getText().trim();
		String pwd = et_pwd.getText();
		if (TextUtils.isEmpty(phone)) {
			YoYo.with(Techniques.Shake).playOn(et_phone);
			TipUtil.showShort(context, R.string.please_fill_your_phone);
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			YoYo.with(Techniques.Shake).playOn(et_pwd);
			TipUtil.showShort(context, R.string.please_fill_password);
			return;
		}
		// Only the MD5 hex of the password is sent and stored, never the plain text.
		final String encodePwd = MD5Util.encode(pwd);
		btn_login.setState(ProcessButton.ButtonState.loading);

		JctdLoginBean bean = new JctdLoginBean();
		bean.setTelephone(phone);
		bean.setPassword(encodePwd);
		// Sends the push registration id with the login request.
		bean.setDeviceToken(UmengRegistrar.getRegistrationId(this));
		HttpUtil.postBean(Constants.URL.LOGIN, bean,
				new ServerResponseHandler<JctdCommonResponseBean>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							List<JctdCommonResponseBean> response) {
						JctdCommonResponseBean bean = response.get(0);
						// A false status keeps the user on this screen with nothing saved.
						if (bean.getStatus()) {
							loadUserInfo(bean.getUserId(), phone, encodePwd);
						} else {
							btn_login.setErrorText("登录失败");
							btn_login.setState(ProcessButton.ButtonState.error);
							TipUtil.showShort(context, "手机号或密码错误");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Network or data errors show the toast via super and reset nothing else.
						super.onFailure(statusCode, headers, responseString, throwable);
						btn_login.setState(ProcessButton.ButtonState.error);
					}
				});
	}

	/**
	 * 取用户资料和已绑定的房屋，保存后进入主界面
	 */
	private void loadUserInfo(Integer userId, final String phone, final String encodePwd) {
		// Nothing is saved unless this request succeeds, so a failure leaves any earlier stored
		// values untouched.
		JctdUserInfoBean bean = new JctdUserInfoBean();
		bean.setUserId(userId);
		bean.setTelephone(phone);
		HttpUtil.postBean(Constants.URL.QUERY_USER_INFO, bean,
				new ServerResponseHandler<JctdUserInfoBean>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							List<JctdUserInfoBean> response) {
						// Expects at least one element, describing the logged-in user.
						JctdUserInfoBean user = response.get(0);
						ConfigUtil.setUserId(user.getUserId());
						ConfigUtil.setUserPhone(phone);
						ConfigUtil.setUserPassword(encodePwd);
						ConfigUtil.setUserName(user.getUserName());
						ConfigUtil.setUserImg(user.getUserImg());
						// Saved together with the credentials, so isLoginSuccess implies a stored
						// user id and password hash.
						ConfigUtil.setLoginSuccess(true);

						List<JctdBindHouseBean> houses = user.getHouseList();
						ConfigUtil.setHouseBindNum(houses.size());
						// Bind status is true exactly when at least one house is returned.
						ConfigUtil.setHouseBindStatus(!houses.isEmpty());
						if (!houses.isEmpty()) {
							// 仍使用上次的房屋，否则使用第一个
							JctdBindHouseBean house = houses.get(0);
							// The previous house wins if it is still bound. Example: stored id 7
							// with houses [3, 7] keeps 7, while a stored -1 (none) keeps the first
							// house, 3.
							for (JctdBindHouseBean h : houses) {
								if (h.getHouseId().equals(ConfigUtil.getHouseId())) {
									house = h;
								}
							}
							// All location fields are taken from one house, so they stay
							// consistent with each other.
							ConfigUtil.setSiteId(house.getSiteId());
							ConfigUtil.setSite(house.getSiteName());
							ConfigUtil.setCity(house.getCityName());
							ConfigUtil.setRegion(house.getRegionName());
							ConfigUtil.setBuilding(house.getBuildingName());
							ConfigUtil.setHouse(house.getHouseName());
							ConfigUtil.setHouseId(house.getHouseId());
						}
						// Setting complete triggers the OnLoadCompleteListener registered in
						// setListener.
						btn_login.setState(ProcessButton.ButtonState.complete);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						btn_login.setState(ProcessButton.ButtonState.error);
					}
				});
	}
}
