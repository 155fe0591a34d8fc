/*
 * Runs the user-centre screen: it loads the avatar and background on setup, wires each row and
 * button to one click handler, and routes clicks to other screens, a nickname dialog, an update
 * check, feedback or logout. A new avatar arrives through onNewIntent as a local file path. The
 * screen then fetches an upload token, puts the file to Qiniu storage, and posts the returned key
 * to the server, which on success becomes the stored avatar URL. The nickname dialog creates
 * et_modify_name and btn_modify_name each time it opens, so postModifyNameData depends on the
 * dialog having been shown. isForceUpdate links the check-update click to the update callback.
 */
package com.brivivel.linquan.ui.activity;

import com.brivivel.linquan.app.Constants;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.common.library.avatar.AvatarChooseActivity;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.app.ImageLoaderHelper;
import com.brivivel.linquan.bean.JctdCommonResponseBean;
import com.brivivel.linquan.bean.JctdThirdPartyReqBean;
import com.brivivel.linquan.bean.JctdUserInfoBean;
import com.brivivel.linquan.common.http.ClientAccessData;
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.http.ServerResponseHandler;
import com.brivivel.linquan.common.qiniu.IO;
import com.brivivel.linquan.common.qiniu.JSONObjectRet;
import com.brivivel.linquan.common.qiniu.PutExtra;
import com.brivivel.linquan.common.qiniu.QiniuException;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.common.utils.SdCardUtil;
import com.brivivel.linquan.common.utils.TipUtil;
import com.brivivel.linquan.ui.base.BaseActivity;
import com.brivivel.linquan.view.custom.PersonalScrollView;
import com.brivivel.linquan.view.custom.RotateAnimation;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.brivivel.linquan.view.progressbutton.ActionProcessButton;
import com.brivivel.linquan.view.progressbutton.ProcessButton;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 用户中心
 */
@ContentView(R.layout.user_center)
public class UserCenterActivity extends BaseActivity implements
		RotateAnimation.InterpolatedTimeListener,
		PersonalScrollView.onTurnListener, View.OnClickListener {
	// 个人中心头像
	@InjectView(R.id.image_header)
	private ImageView image_header;
	/**
	 * Background image; initBGImage hands it to personalScrollView after choosing its source.
	 */
	@InjectView(R.id.iv_personal_bg)
	private ImageView iv_personal_bg;
	@InjectView(R.id.personalScrollView)
	private PersonalScrollView personalScrollView;
	// 退出登录按钮
	@InjectView(R.id.btn_logout)
	private ActionProcessButton btn_logout;
	// 修改密码布局
	@InjectView(R.id.modify_pwd_layout)
	private View modify_pwd_layout;
	//修改昵称布局
	@InjectView(R.id.modify_name_layout)
	private View modify_name_layout;
	// 修改昵称（来自修改昵称对话框）
	private EditText et_modify_name;
	/**
	 * Assigned only in showModifyNameDialog, so it stays null until the dialog has been opened
	 * once.
	 */
	private ActionProcessButton btn_modify_name;
	// 房屋管理
	@InjectView(R.id.house_mng_layout)
	private View house_mng_layout;
	// 使用帮助
	@InjectView(R.id.use_help_layout)
	private View use_help_layout;
	@InjectView(R.id.check_update_layout)
	private View check_update_layout;
	// 意见反馈
	@InjectView(R.id.feedback_layout)
	private View feedback_layout;
	/**
	 * Local file of the chosen avatar; set in onNewIntent and read when the upload token arrives
	 * in getUpToken.
	 */
	private String avatarPath;

	/**
	 * Upload token kept between getUpToken's success callback and doUploadImage, which passes it
	 * to IO.putFile.
	 */
	private String uptoken;
	@InjectView(R.id.line_up)
	private View line_up;
	@InjectView(R.id.bg_layout)
	private View bg_layout;
	/**
	 * Re-inflated on every showModifyNameDialog call; the dialog fields are looked up inside it.
	 */
	private View modifyNameView;
	/**
	 * Set true only by the check-update click, and nothing in this class sets it back to false.
	 */
	private boolean isForceUpdate = false;
	/**
	 * Created in initData before initFeedBack reads it; onClick also uses it to open the feedback
	 * screen.
	 */
	FeedbackAgent feedbackAgent;

	@Override
	protected void initData() {
		personalScrollView.setLine_up(line_up);
		feedbackAgent = new FeedbackAgent(this);
		
		
		 // 初始化头像
		initAvatar();
		// 初始化背景图
		initBGImage();
		// 初始化反馈
		initFeedBack();
	}

	/**
	 * 初始化反馈
	 */
	private void initFeedBack() {
		// A contact entry is built only when the agent holds no user info; existing info is left
		// as it is.
		UserInfo userInfo = feedbackAgent.getUserInfo();
		if (userInfo == null) {
			// 为空的时候初始化userInfo
			userInfo = new UserInfo();
			// A fresh UserInfo may hold no contact map, so one is created before the entry is
			// added.
			Map<String, String> contact = userInfo.getContact();
			if (contact == null) {
				contact = new HashMap<String, String>();
			}
			StringBuffer buffer = new StringBuffer();
			// For user id 42 named Li, the stored "plain" contact is "userId:42 name:Li".
			buffer.append("userId:").append(ConfigUtil.getUserId()).append(" name:").append(ConfigUtil.getUserName());
			contact.put("plain", buffer.toString());
			userInfo.setContact(contact);
			feedbackAgent.setUserInfo(userInfo);
			feedbackAgent.sync();
		}

	}

	private void initAvatar() {
		ImageLoaderHelper.displayImage(ConfigUtil.getUserImg(),
				image_header, ImageLoaderHelper.ImageLoadingType.AVATAR);
	}

	private void initBGImage() {
		// The default-image flag wins; otherwise bg_image.png in the app directory is used, and
		// the default drawable is the fallback when that file is absent.
		if (ConfigUtil.isUseDefaultBGImage()) {
			iv_personal_bg.setImageResource(R.drawable.bg_user_center);
		} else {
			String imgPath = SdCardUtil.getAppDirectory() + "/bg_image.png"; //$NON-NLS-1$
			File imgFile = new File(imgPath);
			if (imgFile.exists()) {
				Uri imgUri = Uri.fromFile(imgFile);
				ImageLoaderHelper.displayImage(imgUri.toString(), iv_personal_bg);
			} else {
				iv_personal_bg.setImageResource(R.drawable.bg_user_center);
			}
		}

		// Runs after every branch, so the scroll view always receives the image view.
		personalScrollView.setImageView(iv_personal_bg);
	}

	@Override
	protected void setListener() {
		image_header.setOnClickListener(this);
		personalScrollView.setTurnListener(this);
		btn_logout.setOnClickListener(this);
		modify_pwd_layout.setOnClickListener(this);
		modify_name_layout.setOnClickListener(this);
		house_mng_layout.setOnClickListener(this);
		use_help_layout.setOnClickListener(this);
		check_update_layout.setOnClickListener(this);
		feedback_layout.setOnClickListener(this);
		
		// 设置自动更新的回调函数
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// Status codes follow the comments: 0 always shows the update dialog, 1 and 2 show
				// something only for a user-started check, and 3 always shows a timeout tip.
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(UserCenterActivity.this,
							updateInfo);
					break;
				case 1: // has no update
					// Automatic checks stay silent when there is nothing new; only the manual
					// check reports it.
					if (isForceUpdate) {
						TipUtil.showShort(context,"已经是最新版本，无需更新");
					}
					break;
				case 2: // none wifi
					if (isForceUpdate) {
						UmengUpdateAgent.showUpdateDialog(
								UserCenterActivity.this, updateInfo);
					}
					break;
				case 3: // time out
					TipUtil.showShort(context,"连接服务器超时，请检查您的网络");
					break;
				}
			}
		});
		
	}

	@Override
	public void onTurn() {
		// Called through the scroll view's turn listener; fillAfter keeps the avatar at the
		// animation's final rotation instead of snapping back.
		RotateAnimation animation = new RotateAnimation();
		animation.setFillAfter(true);
		animation.setInterpolatedTimeListener(this);
		image_header.startAnimation(animation);
	}

	@Override
	public void interpolatedTime(float interpolatedTime) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This button sits in the nickname dialog, and showModifyNameDialog points its click
		// listener here.
		case R.id.btn_modify_name:
			postModifyNameData();
			break;
		//修改头像
		case R.id.image_header:
			// Passes this class's name as activityClass; the chosen image path is read later from
			// the avatarPath extra in onNewIntent.
			Intent intent = new Intent(this, AvatarChooseActivity.class);
			intent.putExtra("activityClass", getClass().getName());
			startActivity(intent);
			break;
		case R.id.modify_name_layout:
			showModifyNameDialog();
			break;
		case R.id.modify_pwd_layout:
			openActivity(ModifyPasswordActivity.class);
			break;

		// 房屋管理
		case R.id.house_mng_layout:
			Bundle bundle = new Bundle();
			bundle.putString("telephone", ConfigUtil.getUserPhone());
			bundle.putInt("userId", ConfigUtil.getUserId());
			openActivity(HouseManagerActivity.class, bundle);
			break;

		case R.id.use_help_layout:
			openActivity(NewFeatureActivity.class);
			break;
		case R.id.check_update_layout:
			// Set before forceUpdate so that the update callback treats the result as
			// user-requested.
			isForceUpdate = true;
			UmengUpdateAgent.forceUpdate(this);
			break;
		case R.id.feedback_layout:
			feedbackAgent.startFeedbackActivity();
			
			break;
		// 退出登录
		case R.id.btn_logout:
			// Login, user id and house binding are cleared before the login screen opens.
			ConfigUtil.setUserId(-1);
			ConfigUtil.setLoginSuccess(false);
			ConfigUtil.setHouseBindStatus(false);
			
			// 自动注销push
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						PushAgent.getInstance(context).getTagManager().reset();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
			};
			task.execute();
			
			Intent loginIntent = new Intent(this, LoginActivity.class);
			// NEW_TASK with CLEAR_TASK removes the existing activities, so Back cannot return to
			// this signed-out screen.
			loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(loginIntent);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 提交昵称修改信息
	 */
	private void postModifyNameData() {
		
		// An empty name shakes the field and sends no request.
		final String name = et_modify_name.getText().toString();
		if (TextUtils.isEmpty(name)) {
			YoYo.with(Techniques.Shake).playOn(et_modify_name);
		} else {
			
			JctdUserInfoBean bean = new JctdUserInfoBean();
			bean.setUserId(ConfigUtil.getUserId());
			bean.setUserName(name);
			bean.setSiteId(ConfigUtil.getSiteId());
			bean.setTelephone(ConfigUtil.getUserPhone());
			// When the button reaches its complete state, the onLoadComplete listener set in
			// showModifyNameDialog dismisses the dialog.
			btn_modify_name.setState(ProcessButton.ButtonState.loading);
			
			HttpUtil.postBean(Constants.URL.MODIFY_USERNAME,
					bean, new ServerResponseHandler<JctdCommonResponseBean>() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								List<JctdCommonResponseBean> response) {

							// Only the first response item is read; the stored name changes only
							// when its status is true.
							JctdCommonResponseBean bean = response.get(0);
							if (bean.getStatus()) {
								btn_modify_name.setState(ProcessButton.ButtonState.complete);
								ConfigUtil.setUserName(name);
							} else {
								btn_modify_name.setState(ProcessButton.ButtonState.error);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							btn_modify_name.setState(ProcessButton.ButtonState.error);
						}
					});
		}
	}

	/**
	 * Receives the storage key from doUploadImage. The loading view shown by getUpToken is hidden
	 * on both the success and failure paths.
	 */
	protected void submitImage(final String imageName) {
		JctdUserInfoBean bean = new JctdUserInfoBean();
		bean.setUserId(ConfigUtil.getUserId());
		bean.setSiteId(ConfigUtil.getSiteId());
		bean.setTelephone(ConfigUtil.getUserPhone());
		bean.setUserImg(imageName);

		HttpUtil.postBean(Constants.URL.MODIFY_USERIMG,
				bean, new ServerResponseHandler<JctdCommonResponseBean>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							List<JctdCommonResponseBean> response) {
						hideLoadingView();
						JctdCommonResponseBean bean = response.get(0);
						if (bean.getStatus()) {
							TipUtil.showShort(context,"头像上传成功");
							// The stored avatar is the QINIU base URL plus the key, so key "abc"
							// gives QINIU + "abc"; initAvatar then reloads the header image from
							// it.
							String newAvatar = Constants.URL.QINIU
									+ imageName;
							ConfigUtil.setUserImg(newAvatar);
							initAvatar();
						} else {
							TipUtil.showShort(context,"上传头像失败");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						TipUtil.showShort(context,"上传头像失败,请重试");
						hideLoadingView();
					}
				});
	}

	private void showModifyNameDialog() {
		// The listener below closes over this builder, so the complete state closes the dialog
		// that was opened with it.
		final NiftyDialogBuilder builder = NiftyDialogBuilder
				.getInstance(this);
		modifyNameView = View.inflate(context, R.layout.modify_name_dialog, null);
		et_modify_name = (EditText) modifyNameView.findViewById(R.id.et_modify_name);
		// Cleared on each opening so an earlier entry does not carry over.
		et_modify_name.setText("");
		btn_modify_name = (ActionProcessButton )modifyNameView.findViewById(R.id.btn_modify_name);
		btn_modify_name.setOnClickListener(this);
		btn_modify_name.setOnLoadCompleteListener(new ProcessButton.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete() {
				builder.dismiss();
			}
		});
		builder.withTitle("修改昵称").withTitleColor("#FFFFFF")
				.withDividerColor("#11000000")
				.setCustomView(modifyNameView, context).withDialogColor("#DDFFFFFF")
				.withIcon(getResources().getDrawable(R.drawable.dialog_icon))
				.isCancelableOnTouchOutside(true).withDuration(400)
				.withEffect(Effectstype.Flipv)
				.show();
		
	}

	/**
	 * 获取上传凭证token，成功后上传头像文件
	 */
	private void getUpToken() {
		// Each later exit hides this loading view: a token parse error, an HTTP failure, an upload
		// failure, or either submitImage result.
		showLoadingView();
		RequestParams params = new RequestParams();
		
		ClientAccessData clientAccessData = new ClientAccessData();
		JctdThirdPartyReqBean uptokenbean = new JctdThirdPartyReqBean();
		
		// The request sends one empty JctdThirdPartyReqBean inside ClientAccessData, serialised by
		// fastjson under the "param" key.
		clientAccessData.getParameters().add(uptokenbean);
		params.put("param", JSON.toJSONString(clientAccessData));
		HttpUtil.post(Constants.URL.GET_UPLOAD_TOKEN, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject obj = new JSONObject(responseString);
					// Expects the token at data[0].token; a missing field throws JSONException,
					// which the catch below turns into a failure tip.
					JSONObject tokenObj = obj.getJSONArray("data").getJSONObject(0);
					uptoken = tokenObj.getString("token");
					// Uses avatarPath from onNewIntent; the upload starts only once the token is
					// stored.
					doUploadImage(new File(avatarPath));
				} catch (JSONException e) {
					e.printStackTrace();
					TipUtil.show("头像上传失败，请重试");
					hideLoadingView();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				TipUtil.show("头像上传失败，请重试");
				hideLoadingView();
			}
		});
	
	}

	private void doUploadImage(File file) {

		String key = IO.UNDEFINED_KEY; // 如果不指定key的情况下，以文件内容的hash值作为文件名
		PutExtra extra = new PutExtra();
		// The extra params map is empty, so no custom upload parameters are sent.
		extra.params = new HashMap<String, String>();
		IO.putFile(uptoken, key, file, extra, new JSONObjectRet() {

			@Override
			public void onProcess(long current, long total) {
			}

			@Override
			public void onSuccess(JSONObject resp) {
				// A missing key gives an empty string, which is still passed on to submitImage.
				String key = resp.optString("key", "");
				submitImage(key);
			}

			@Override
			public void onFailure(QiniuException ex) {
				TipUtil.show("头像上传失败，请重试");
				hideLoadingView();
			}
		});
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// The upload chain starts straight away with whatever path the intent carries.
		avatarPath = intent.getStringExtra("avatarPath");
		//开始上传头像到七牛
		TipUtil.show("头像正在上传...");
		getUpToken();
	}
}
