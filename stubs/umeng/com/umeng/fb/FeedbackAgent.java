package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

import com.umeng.fb.model.UserInfo;

/**
 * Stand-in for the Umeng feedback SDK, which can't be had: keeps the user info locally and
 * tells the user that feedback can't be sent.
 */
public class FeedbackAgent {

	private static UserInfo userInfo;

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void sync() {
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo info) {
		userInfo = info;
	}

	/**
	 * Umeng opens a feedback screen here.
	 */
	public void startFeedbackActivity() {
		Toast.makeText(context, "反馈服务暂不可用", Toast.LENGTH_SHORT).show();
	}
}
