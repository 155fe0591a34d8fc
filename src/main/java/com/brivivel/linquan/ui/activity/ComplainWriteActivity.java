/*
 * Collects a property complaint with a title, details and one to four photos, uploads the photos
 * and then posts the complaint. A submit click validates the form and fetches an upload token.
 * getUpToken then starts one upload per filled slot, and each upload's success appends its
 * returned hash to the shared imagePath list. When the list size reaches uploadCount, submitData
 * posts the complaint with those hashes. The button's state follows each stage until its
 * load-complete callback returns RESULT_OK and closes the screen.
 */
package com.brivivel.linquan.ui.activity;

import com.brivivel.linquan.app.Constants;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.inject.Inject;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.app.MyApplication;
import com.brivivel.linquan.bean.JctdCommonResponseBean;
import com.brivivel.linquan.bean.JctdPraiseCompainBean;
import com.brivivel.linquan.bean.JctdThirdPartyReqBean;
import com.brivivel.linquan.common.http.ClientAccessData;
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.http.ServerAccessData;
import com.brivivel.linquan.common.http.ServerResponseHandler;
import com.brivivel.linquan.common.qiniu.IO;
import com.brivivel.linquan.common.qiniu.JSONObjectRet;
import com.brivivel.linquan.common.qiniu.PutExtra;
import com.brivivel.linquan.common.qiniu.QiniuException;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.common.utils.TipUtil;
import com.brivivel.linquan.ui.base.BaseActivity;
import com.brivivel.linquan.view.progressbutton.ActionProcessButton;
import com.brivivel.linquan.view.progressbutton.ProcessButton;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 物业投诉
 */
@ContentView(R.layout.complain_wuye_write)
public class ComplainWriteActivity extends BaseActivity implements
		View.OnClickListener {

	@InjectView(R.id.et_title)
	private EditText et_title;

	@InjectView(R.id.action_bar_title)
	private TextView action_bar_title;

	@InjectView(R.id.et_desc)
	private EditText et_desc;

	@InjectView(R.id.btn_submit)
	private ActionProcessButton btn_submit;

	@Inject
	ClientAccessData data;

	@InjectView(R.id.image1)
	private ImageView image1;

	@InjectView(R.id.image2)
	private ImageView image2;

	@InjectView(R.id.image3)
	private ImageView image3;

	@InjectView(R.id.image4)
	private ImageView image4;

	/**
	 * Slot views in the same order as imageUri, so one index addresses both the picture and its
	 * view; filled in initData.
	 */
	private ImageView[] imageViews;

	/**
	 * Picked image per slot, index 0 to 3. A null entry marks an empty slot, which is skipped on
	 * upload and opens the gallery directly when tapped.
	 */
	private Uri[] imageUri = new Uri[4];
	// number of slots uploaded for this submit
	private int uploadCount;

	/**
	 * Hashes returned by finished uploads, in completion order rather than slot order; cleared
	 * when a new token arrives and sent as the complaint's image list.
	 */
	@Inject
	ArrayList<String> imagePath;

	/**
	 * Pairs with onPause so the analytics agent records the time this screen is shown under the
	 * class's simple name.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void initData() {
		action_bar_title.setText("投诉物业");
		imageViews = new ImageView[4];
		imageViews[0] = image1;
		imageViews[1] = image2;
		imageViews[2] = image3;
		imageViews[3] = image4;
	}

	/**
	 * Request code n from openGallary selects slot n-1. Picking into a slot also reveals the next
	 * slot's view, so slots open one after another: a result with request code 2 stores
	 * imageUri[1], shows it in image2 and makes image3 visible. A result other than RESULT_OK
	 * leaves everything unchanged, and the fourth slot has no next view to reveal.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			if (uri != null) {
				switch (requestCode) {
				case 1:
					imageUri[0] = uri;
					MyApplication.getInstance().getImageloader()
							.displayImage(uri.toString(), image1);
					image2.setVisibility(View.VISIBLE);
					break;
				case 2:
					imageUri[1] = uri;
					MyApplication.getInstance().getImageloader()
							.displayImage(uri.toString(), image2);
					image3.setVisibility(View.VISIBLE);
					break;
				case 3:
					imageUri[2] = uri;
					MyApplication.getInstance().getImageloader()
							.displayImage(uri.toString(), image3);
					image4.setVisibility(View.VISIBLE);
					break;
				case 4:
					imageUri[3] = uri;
					MyApplication.getInstance().getImageloader()
							.displayImage(uri.toString(), image4);
					break;
				}
			} else {
				TipUtil.showShort(context, "选择图片错误，请重试");
			}
		}
	}

	/**
	 * The load-complete callback is the only place the screen closes after a submit, and it
	 * reports RESULT_OK to the caller.
	 */
	@Override
	protected void setListener() {
		btn_submit.setOnClickListener(this);
		btn_submit.setOnLoadCompleteListener(new ProcessButton.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete() {
				setResult(Activity.RESULT_OK, null);
				finish();
			}
		});
	}

	/**
	 * Runs only after the upload count has been reached. It checks title and details again and
	 * builds the complaint from the stored site, house and user ids plus the form text and
	 * imagePath. It then posts the complaint, and the first element of the reply's data array
	 * decides whether the button ends in complete or error.
	 */
	private void submitData() {

		// 标题
		String title = et_title.getText().toString();
		if (TextUtils.isEmpty(title)) {
			YoYo.with(Techniques.Shake).playOn(et_title);
			TipUtil.showShort(context, "请输入标题");
			return;
		}

		// 相关细节
		String desc = et_desc.getText().toString();
		if (TextUtils.isEmpty(desc)) {
			YoYo.with(Techniques.Shake).playOn(et_desc);
			TipUtil.showShort(context, "请输入相关细节");
			return;
		}

		JctdPraiseCompainBean bean = new JctdPraiseCompainBean();
		bean.setSiteId(ConfigUtil.getSiteId());
		bean.setHouseId(ConfigUtil.getHouseId());
		bean.setUserId(ConfigUtil.getUserId());

		bean.setTitle(title);
		bean.setDescription(desc);
		bean.setContentImgList(imagePath);

		// 重新提交时替换上次的请求 bean
		data.getParameters().clear();
		data.getParameters().add(bean);
		btn_submit.setState(ProcessButton.ButtonState.loading);
		HttpUtil.postData(Constants.URL.COMPLAINT_RECORD, data,
				new ServerResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							ServerAccessData response) {
						super.onSuccess(statusCode, headers, response);
						// The reply's data is parsed as a list of common response beans, and only
						// the first one's status is read.
						JctdCommonResponseBean bean = JSON.parseArray(
								response.getData().toString(),
								JctdCommonResponseBean.class).get(0);
						if (bean.getStatus()) {
							btn_submit.setState(ProcessButton.ButtonState.complete);
						} else {
							btn_submit.setState(ProcessButton.ButtonState.error);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						btn_submit.setState(ProcessButton.ButtonState.error);
					}
				});
	}

	/**
	 * index is the 0-based slot, and the gallery request code is index + 1 so onActivityResult can
	 * route the result back; for example, slot 2 opens with code 3.
	 */
	private void openOperationDialog(final int index) {
		// An empty slot goes straight to the gallery, while a filled one offers delete or re-pick.
		if (imageUri[index] == null) {
			openGallary(index + 1);
		} else {
			String[] items = { "删除", "重新选择" };
			new AlertDialog.Builder(context)
					.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								// 删除
								imageUri[index] = null;
								// Deleting only clears this slot; later slots keep their pictures
								// and stay visible.
								imageViews[index]
										.setImageResource(R.drawable.add_photo_icon);
								break;
							case 1:
								// 重新选择
								openGallary(index + 1);
								break;
							}
						}
					}).create().show();
		}
	}

	/**
	 * Maps each of the four image views to its 0-based slot index.
	 */
	public void choosePicture(View view) {
		switch (view.getId()) {
		case R.id.image1:
			openOperationDialog(0);
			break;
		case R.id.image2:
			openOperationDialog(1);
			break;
		case R.id.image3:
			openOperationDialog(2);
			break;
		case R.id.image4:
			openOperationDialog(3);
			break;
		}
	}

	private void openGallary(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Upload settings; uptoken is overwritten with the server-issued token in getUpToken before
	 * any upload starts.
	 */
	public static String bucketName = "sample-bucket";
	public String uptoken = "<token>";
	public static String domain = bucketName + ".qiniudn.com";

	/**
	 * Asks the server for an upload token, sending an empty third-party request bean wrapped in a
	 * ClientAccessData as the JSON "param" field. The token is read from data[0].token of the
	 * reply. On success it resets the hash list and counter and starts the uploads, so it must run
	 * before doUpload.
	 */
	private void getUpToken() {

		RequestParams params = new RequestParams();

		ClientAccessData data = new ClientAccessData();
		JctdThirdPartyReqBean bean = new JctdThirdPartyReqBean();
		data.getParameters().add(bean);
		params.put("param", JSON.toJSONString(data));

		HttpUtil.post(Constants.URL.GET_UPLOAD_TOKEN, params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						try {
							JSONObject object = new JSONObject(responseString);
							uptoken = object.getJSONArray("data")
									.getJSONObject(0).getString("token");
							// 重新提交时全部重新上传，上次的 hash 不再保留
							imagePath.clear();
							uploadCount = 0;
							// With slots 0 and 2 filled, uploadCount ends at 2 and two uploads
							// start; the second success to arrive makes imagePath size 2 and
							// triggers submitData.
							for (int i = 0; i < imageUri.length; i++) {
								if (imageUri[i] != null) {
									// The uploads run at once and may finish in any order, so
									// they are counted, and the success that brings in the last
									// hash calls submitData.
									uploadCount++;
									doUpload(imageUri[i]);
								}
							}
						} catch (JSONException e) {
							// A reply that fails to parse leaves the button in error, so the user
							// can press submit again.
							e.printStackTrace();
							TipUtil.showShort(context, "服务器数据异常");
							btn_submit.setState(ProcessButton.ButtonState.error);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						TipUtil.showShort(context, "网络连接失败，请检查您的网络");
						btn_submit.setState(ProcessButton.ButtonState.error);
					}
				});
	}

	/**
	 * Uploads one picture with the current uptoken, an undefined key and an empty extra-parameter
	 * map.
	 */
	private void doUpload(Uri uri) {
		String key = IO.UNDEFINED_KEY;
		PutExtra extra = new PutExtra();
		extra.params = new HashMap<String, String>();
		IO.putFile(this, uptoken, key, uri, extra, new JSONObjectRet() {

			@Override
			public void onProcess(long current, long total) {
			}

			@Override
			public void onSuccess(JSONObject resp) {
				// A reply without a hash adds an empty string, which still counts toward
				// uploadCount.
				String hash = resp.optString("hash", "");

				imagePath.add(hash);

				// 全部图片上传完成后提交
				if (imagePath.size() == uploadCount) {
					submitData();
				}
			}

			@Override
			public void onFailure(QiniuException ex) {
				TipUtil.showShort(context, "图片上传失败,请重试");
				btn_submit.setState(ProcessButton.ButtonState.error);
			}
		});
	}

	/**
	 * Only the submit button is handled. Checks run in order (at least one picture, then title,
	 * then details), and the first failing one shows its hint and stops.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:

			// 最少上传一张图片
			boolean hasImage = false;
			for (int i = 0; i < imageUri.length; i++) {
				if (imageUri[i] != null) {
					hasImage = true;
					break;
				}
			}
			if (!hasImage) {
				TipUtil.showShort(context, "请至少上传一张图片");
				break;
			}

			// 标题
			String title = et_title.getText().toString();
			if (TextUtils.isEmpty(title)) {
				YoYo.with(Techniques.Shake).playOn(et_title);
				TipUtil.showShort(context, "请输入标题");
				break;
			}

			// 相关细节
			String desc = et_desc.getText().toString();
			if (TextUtils.isEmpty(desc)) {
				YoYo.with(Techniques.Shake).playOn(et_desc);
				TipUtil.showShort(context, "请输入相关细节");
				break;
			}
			// The button stays in the loading state through the token fetch and the uploads. A
			// failed token request or upload moves it to error, and the server reply in submitData
			// to complete or error.
			btn_submit.setLoadingText("上传图片中...");
			btn_submit.setState(ProcessButton.ButtonState.loading);
			getUpToken();
			break;
		}
	}
}
