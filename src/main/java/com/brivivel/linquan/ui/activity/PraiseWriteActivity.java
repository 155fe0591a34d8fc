/*
 * Collects a title, a description and up to four gallery images, uploads the images through the
 * qiniu IO helper, then posts a praise record carrying the returned image hashes. Slot index 0 to
 * 3 is shared by imageUri, imageViews and the gallery request code (index + 1), so picking,
 * re-picking and deleting all work through that one array. Submitting is a chain of callbacks:
 * onClick validates and sets the button to loading, getUpToken fetches an upload token, doUpload
 * sends each chosen image and collects its hash in imagePath, and the upload that finishes last
 * calls submitData. Once the button reaches its complete state, the load-complete listener returns
 * RESULT_OK and closes the screen.
 */
package com.brivivel.linquan.ui.activity;

import com.brivivel.linquan.app.Constants;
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
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * @description ：表扬物业activity
 */
@ContentView(R.layout.praise_wuye_write)
public class PraiseWriteActivity extends BaseActivity implements View.OnClickListener {
	/** 标题栏title */
	@InjectView(R.id.action_bar_title)
	private TextView action_bar_title;

	/** 标题 */
	@InjectView(R.id.et_title)
	private EditText et_title;

	/** 内容 */
	@InjectView(R.id.et_desc)
	private EditText et_desc;

	/** 已上传图片的hash */
	@Inject
	ArrayList<String> imagePath;

	/** 向业务服务器请求数据 */
	@Inject
	ClientAccessData data;

	/** 要读取的相册图片的uri */
	private Uri[] imageUri = new Uri[4];
	// number of slots uploaded for this submit
	private int uploadCount;

	@InjectView(R.id.btn_submit)
	private ActionProcessButton btn_submit;

	@InjectView(R.id.image1)
	private ImageView image1;

	@InjectView(R.id.image2)
	private ImageView image2;

	@InjectView(R.id.image3)
	private ImageView image3;

	@InjectView(R.id.image4)
	private ImageView image4;

	/**
	 * Filled in initData in slot order so that deleting slot i can reset imageViews[i] to the
	 * add-photo icon.
	 */
	private ImageView[] imageViews;

	public static String bucketName = "sample-bucket";
	public static String domain = bucketName + ".qiniudn.com";

	/**
	 * Replaced by the token from the server response in getUpToken before any upload starts;
	 * doUpload reads it when each upload begins.
	 */
	public String uptoken = "<token>";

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
		action_bar_title.setText("表扬物业");
		// Must run before openOperationDialog's delete option, which indexes this array by slot.
		imageViews = new ImageView[] { image1, image2, image3, image4 };
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is the 1-based slot number set by openGallary. For example, tapping
		// image3 (slot 2) starts the picker with code 3, so the result lands in imageUri[2] and
		// image4 becomes visible. Codes outside 1 to 4 fall through the switch and are ignored.
		if (resultCode == RESULT_OK) {
			Uri uri = data.getData();
			if (uri == null) {
				TipUtil.showShort(context, "选择图片错误，请重试");
			} else {
				switch (requestCode) {
					case 1:
						imageUri[0] = uri;
						MyApplication.getInstance().getImageloader().displayImage(uri.toString(), image1);
						image2.setVisibility(View.VISIBLE);
						break;
					case 2:
						imageUri[1] = uri;
						MyApplication.getInstance().getImageloader().displayImage(uri.toString(), image2);
						image3.setVisibility(View.VISIBLE);
						break;
					case 3:
						imageUri[2] = uri;
						MyApplication.getInstance().getImageloader().displayImage(uri.toString(), image3);
						image4.setVisibility(View.VISIBLE);
						break;

					case 4:
						imageUri[3] = uri;
						MyApplication.getInstance().getImageloader().displayImage(uri.toString(), image4);
						break;
				}
			}
		}

	}

	@Override
	protected void setListener() {
		btn_submit.setOnClickListener(this);
		btn_submit.setOnLoadCompleteListener(new ProcessButton.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete() {
				// Runs only after the button's complete animation finishes, which happens only
				// when the server reports a true status.
				setResult(RESULT_OK, null);
				finish();
			}
		});
	}

	/**
	 * 提交数据
	 */
	private void submitData() {
		// 标题合法性验证
		final String title = et_title.getText().toString();
		// Fields are read again here, so the record uses the text present when the last upload
		// finishes, not the text checked in onClick.
		if (TextUtils.isEmpty(title)) {
			YoYo.with(Techniques.Shake).playOn(et_title);
			TipUtil.showShort(context, "请输入标题");
			return;
		}

		// 内容合法性验证
		final String desc = et_desc.getText().toString();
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
		// Hashes are in upload completion order, not slot order.
		bean.setContentImgList(imagePath);
		// 重新提交时替换上次的请求 bean
		data.getParameters().clear();
		data.getParameters().add(bean);

		btn_submit.setState(ProcessButton.ButtonState.loading);
		HttpUtil.postData(Constants.URL.PRAISE_RECORD, data, new ServerResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, ServerAccessData response) {
				super.onSuccess(statusCode, headers, response);
				// The response data is parsed as a list, and only its first element's status
				// decides between the complete and error states.
				List<JctdCommonResponseBean> datas = JSON.parseArray(response.getData().toString(), JctdCommonResponseBean.class);
				JctdCommonResponseBean data = datas.get(0);
				if (data.getStatus()) {
					btn_submit.setState(ProcessButton.ButtonState.complete);
				} else {
					btn_submit.setState(ProcessButton.ButtonState.error);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// Leaves uploaded hashes in imagePath; the next submit clears them once a new
				// token arrives.
				btn_submit.setState(ProcessButton.ButtonState.error);

			}
		});
	}

	/**
	 * 打开选择图片和删除图片selector
	 */
	private void openOperationDialog(final int i) {
		// i is the 0-based slot index. An empty slot goes straight to the gallery; a filled one
		// offers delete or re-pick.
		if (imageUri[i] == null) {
			// 选择图片
			openGallary(i + 1);
		} else {
			// 删除图片 或 重新选择
			String[] items = { "删除", "重新选择" };
			new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case 0:
							// With the uri cleared, the slot no longer counts toward the
							// at-least-one-image check and is not uploaded.
							imageUri[i] = null;
							imageViews[i].setImageResource(R.drawable.add_photo_icon);
							break;
						case 1:
							openGallary(i + 1);
							break;
					}
				}
			}).create().show();
		}
	}

	/**
	 * 选择图片
	 */
	public void choosePicture(View view) {
		// Maps each of the four image views to its slot index; any other id does nothing.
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

	/**
	 * 打开图库
	 */
	private void openGallary(int i) {
		Intent galleryIntent = new Intent(Intent.ACTION_PICK);
		galleryIntent.setType("image/*");
		// The request code i is 1-based, matching the cases in onActivityResult.
		startActivityForResult(galleryIntent, i);
	}

	private void getUpToken() {
		RequestParams params = new RequestParams();

		// A fresh local request object carrying an empty third-party bean, sent as JSON under the
		// "param" key. It is separate from the injected data field that submitData fills.
		ClientAccessData data = new ClientAccessData();
		JctdThirdPartyReqBean bean = new JctdThirdPartyReqBean();
		data.getParameters().add(bean);
		params.put("param", JSON.toJSONString(data));
		HttpUtil.post(Constants.URL.GET_UPLOAD_TOKEN, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					// Expects a body shaped like {"data":[{"token":"..."}]}; any missing level
					// throws JSONException and is handled below.
					uptoken = new JSONObject(responseString).getJSONArray("data").getJSONObject(0).getString("token");
					// 重新提交时全部重新上传，上次的 hash 不再保留
					imagePath.clear();
					uploadCount = 0;

					// Counts every selected slot before the uploads can finish. For example, with
					// slots 0 and 2 filled, uploadCount is 2, two uploads start, and the second
					// completed upload triggers submitData.
					for (int i = 0; i < imageUri.length; i++) {
						if (imageUri[i] != null) {
							// 上传图片
							uploadCount++;
							doUpload(imageUri[i]);
						}
					}

					
				} catch (JSONException e) {
					// Any uploads already started before the exception was thrown keep running.
					e.printStackTrace();
					TipUtil.showShort(context, "服务器数据异常");
					btn_submit.setState(ProcessButton.ButtonState.error);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Leaves the button in error so the user can press submit again.
				TipUtil.showShort(context, "网络连接失败，请检查您的网络");
				btn_submit.setState(ProcessButton.ButtonState.error);
			}
		});
	}
	
	
	private void doUpload(Uri uri) {
		// No key is chosen here; IO.UNDEFINED_KEY is passed through as given.
		String key = IO.UNDEFINED_KEY;

		PutExtra extra = new PutExtra();
		extra.params = new HashMap<String, String>();

		IO.putFile(this, uptoken, key, uri, extra, new JSONObjectRet() {

			@Override
			public void onSuccess(JSONObject resp) {
				// A missing hash is stored as an empty string and still counts toward uploadCount.
				String hash = resp.optString("hash", "");
				imagePath.add(hash);
				
				// The uploads run at once and may finish in any order, so the success that brings
				// in the last hash calls submitData; the others just add their hash to imagePath.
				if (imagePath.size() == uploadCount) {
					submitData();		
				}
			}

			// Upload progress is not shown.
			@Override
			public void onProcess(long current, long total) {
			}

			@Override
			public void onFailure(QiniuException ex) {
				TipUtil.showShort(context, "图片上传失败,请重试");
				// Other uploads already in flight keep running and may still add their hashes to
				// imagePath.
				btn_submit.setState(ProcessButton.ButtonState.error);
			}

		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_submit:

				// 图片验证
				boolean flag = false;

				// Any one non-null slot passes; the loop stops at the first one it finds.
				for (int i = 0; i < imageUri.length; i++) {
					if (imageUri[i] != null) {
						flag = true;
						break;
					}
				}

				if (!flag) {
					TipUtil.showShort(context, "请至少上传一张图片");
					return;
				}

				// 标题合法性验证
				final String title = et_title.getText().toString();
				if (TextUtils.isEmpty(title)) {
					YoYo.with(Techniques.Shake).playOn(et_title);
					TipUtil.showShort(context, "请输入标题");
					return;
				}

				// 内容合法性验证
				final String desc = et_desc.getText().toString();
				if (TextUtils.isEmpty(desc)) {
					YoYo.with(Techniques.Shake).playOn(et_desc);
					TipUtil.showShort(context, "请输入相关细节");
					return;
				}
				
				// The loading text stays the same while the record is posted from submitData.
				btn_submit.setLoadingText("上传图片中...");
				btn_submit.setState(ProcessButton.ButtonState.loading);
					
				// Submission continues asynchronously: first the token request, then one upload
				// per selected image, then submitData from the callback of the upload that finishes last.
				getUpToken();
				break;
		}
	}
}
