/*
 * Lets a user write a forum topic with a description, a category tag and up to four images, then
 * uploads the images and posts the topic. Tapping an image slot opens a dialog that starts the
 * camera or gallery with request code slot+1. onActivityResult stores the returned Uri in imageUri
 * and shows the next slot. The submit button checks the input, goes into loading and calls
 * getUpToken, whose success starts one doUpload per filled slot. The upload that brings imagePath
 * up to uploadCount calls submitData; the server's status then moves the button to complete or
 * error, and completion closes the screen.
 */
package com.brivivel.linquan.ui.activity;

import com.brivivel.linquan.app.Constants;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.inject.Inject;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.app.MyApplication;
import com.brivivel.linquan.bean.JctdCommonResponseBean;
import com.brivivel.linquan.bean.JctdThirdPartyReqBean;
import com.brivivel.linquan.bean.JctdTopicContAddBean;
import com.brivivel.linquan.common.http.ClientAccessData;
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.http.ServerAccessData;
import com.brivivel.linquan.common.http.ServerResponseHandler;
import com.brivivel.linquan.common.qiniu.IO;
import com.brivivel.linquan.common.qiniu.JSONObjectRet;
import com.brivivel.linquan.common.qiniu.PutExtra;
import com.brivivel.linquan.common.qiniu.QiniuException;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.common.utils.SdCardUtil;
import com.brivivel.linquan.common.utils.TipUtil;
import com.brivivel.linquan.ui.base.BaseActivity;
import com.brivivel.linquan.view.custom.CustomEditTextView;
import com.brivivel.linquan.view.custom.NoScrollGridView;
import com.brivivel.linquan.view.progressbutton.ActionProcessButton;
import com.brivivel.linquan.view.progressbutton.ProcessButton;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.forum_write)
public class BBSWriteActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	@InjectView(R.id.et_title)
	private CustomEditTextView et_title;
	@InjectView(R.id.et_desc)
	private EditText et_desc;
	@InjectView(R.id.action_bar_title)
	private TextView action_bar_title;
	@InjectView(R.id.btn_submit)
	private ActionProcessButton btn_submit;
	@InjectView(R.id.gv_tag)
	NoScrollGridView gv_tag;
	/**
	 * colors runs in parallel with texts: entry i is the highlight colour for grid cell i, so both
	 * arrays must keep the same length and order or onItemClick will pick the wrong colour or
	 * index past the end.
	 */
	public static int[] colors = new int[] { R.color.bbs_fenxiang, R.color.bbs_bangmang, R.color.bbs_tiaozao,
			R.color.bbs_huodong, R.color.bbs_biaoyang, R.color.bbs_jianyi, R.color.bbs_haoren, R.color.bbs_qita };
	public static String[] texts = new String[] { "\u793e\u533a\u5206\u4eab", "\u5feb\u6765\u5e2e\u5fd9",
			"\u8df3\u86a4\u5e02\u573a", "\u53d1\u8d77\u6d3b\u52a8", "\u8868\u626c\u7269\u4e1a",
			"\u610f\u89c1\u5efa\u8bae", "\u597d\u4eba\u597d\u4e8b", "\u5176\u4ed6" };

	public static String bucketName = "demo-bucket";
	public static String domain = bucketName + ".qiniudn.com";

	// content type of the topic, chosen from the tag grid
	private int tag = 11;
	@InjectView(R.id.image1)
	ImageView image1;
	@InjectView(R.id.image2)
	ImageView image2;
	@InjectView(R.id.image3)
	ImageView image3;
	@InjectView(R.id.image4)
	ImageView image4;
	/**
	 * Maps a slot index to its view, so the dialog's delete action can reset that slot's picture;
	 * it is filled in initData.
	 */
	private ImageView[] imageViews;
	@Inject
	ClientAccessData data;
	/**
	 * Collects the upload hashes for one submit: getUpToken clears it, each successful doUpload
	 * appends one, and submitData sends the whole list as the image list and its first entry as
	 * the title image.
	 */
	@Inject
	ArrayList<String> imagePath;
	/**
	 * One Uri per image slot, null while the slot is empty; slot i is filled through request code
	 * i+1, and the non-null entries decide both whether submit is allowed and how many uploads
	 * run.
	 */
	private Uri[] imageUri = new Uri[4];
	// camera photos go to one file per slot: temp1.png to temp4.png
	private String tempPath = SdCardUtil.getAppDirectory() + "/temp";
	// number of slots uploaded for this submit
	private int uploadCount;
	/**
	 * Replaced by the token from the server's response in getUpToken before any doUpload call
	 * reads it.
	 */
	public String uptoken = "<token>";

	/**
	 * The adapter shows one cell per entry of texts and reuses convertView when given, refilling
	 * its text each time; onItemClick works from the position alone, so getItem returning null is
	 * not consulted here.
	 */
	private void initGridView() {
		gv_tag.setAdapter(new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = View.inflate(BBSWriteActivity.this, R.layout.tag_text_item, null);
				TextView text = (TextView) convertView.findViewById(R.id.text);
				text.setText(texts[position]);
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return texts.length;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		for (int i = 0; i < texts.length; i++) {
			if (position == i)
				parent.getChildAt(i).setBackgroundColor(getResources().getColor(colors[i]));
			else
				parent.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.bbs_disable));
		}
		switch (position) {
		case 0:
			tag = 11;
			break;
		case 1:
			tag = 12;
			break;
		case 2:
			tag = 13;
			break;
		case 3:
			tag = 14;
			break;
		case 4:
			tag = 15;
			break;
		case 5:
			tag = 16;
			break;
		case 6:
			tag = 17;
			break;
		case 7:
			tag = 19;
			break;
		default:
			tag = 19;
			break;
		}

	}

	@Override
	protected void initData() {
		action_bar_title.setText("\u53d1\u8868\u5e16\u5b50");
		setContentView(R.layout.forum_write);
		gv_tag = (NoScrollGridView) findViewById(R.id.gv_tag);
		initGridView();
		imageViews = new ImageView[] { image1, image2, image3, image4 };

	}

	@Override
	protected void setListener() {
		gv_tag.setOnItemClickListener(this);
		btn_submit.setOnClickListener(this);
		btn_submit.setOnLoadCompleteListener(new ProcessButton.OnLoadCompleteListener() {

			@Override
			public void onLoadComplete() {
				setResult(RESULT_OK, null);
				finish();
			}
		});
	}

	/**
	 * Runs only once every selected image has been uploaded. It checks the description again, then
	 * builds the bean from the ConfigUtil identity values, the chosen tag, an empty title, the
	 * description and the collected hashes.
	 */
	private void submitData() {
		String desc = et_desc.getText().toString();
		if (TextUtils.isEmpty(desc)) {
			YoYo.with(Techniques.Shake).playOn(et_desc);
			TipUtil.showShort(context, "\u8bf7\u8f93\u5165\u76f8\u5173\u7ec6\u8282");
		} else {
			JctdTopicContAddBean bean = new JctdTopicContAddBean();
			bean.setSiteId(ConfigUtil.getSiteId());
			bean.setHouseId(ConfigUtil.getHouseId());
			bean.setUserId(ConfigUtil.getUserId());
			bean.setContentType(tag);
			bean.setTitle("");
			bean.setTxt(desc);
			bean.setUserName(ConfigUtil.getUserName());
			bean.setContentImgList(imagePath);
			bean.setTitleImg(imagePath.get(0));

			// The bean replaces any left in the injected ClientAccessData by an earlier submit.
			data.getParameters().clear();
			data.getParameters().add(bean);

			btn_submit.setText("\u6b63\u5728\u63d0\u4ea4\u5e16\u5b50...");

			// The post sends the injected data object; the response's data is parsed as a list of
			// JctdCommonResponseBean, and only its first element's status picks complete or error.
			HttpUtil.postData(Constants.URL.TOPIC_CONTENT_ADD, data, new ServerResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, ServerAccessData response) {
					super.onSuccess(statusCode, headers, response);
					List<JctdCommonResponseBean> array = JSON.parseArray(response.getData().toString(),
							JctdCommonResponseBean.class);
					JctdCommonResponseBean result = array.get(0);
					if (result.getStatus()) {
						btn_submit.setState(ProcessButton.ButtonState.complete);
					} else {
						btn_submit.setState(ProcessButton.ButtonState.error);
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					btn_submit.setState(ProcessButton.ButtonState.error);
				}
			});
		}

	}

	/**
	 * An empty slot offers camera and gallery at positions 0 and 1; a filled slot puts delete
	 * first, which moves camera and gallery to 1 and 2. Every choice passes i+1 as the request
	 * code, so slot 2 uses code 3 and the camera file temp3.png.
	 */
	private void openOperationDialog(final int i) {
		String[] items;
		if (imageUri[i] == null) {
			items = new String[] { "\u62cd\u7167\u4e0a\u4f20", "\u672c\u5730\u4e0a\u4f20" };
			new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.customAlertDialog))
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								openCamera(i + 1);
								break;
							case 1:
								openGallary(i + 1);
								break;
							default:
								break;
							}
						}
					}).create().show();
		} else {
			items = new String[] { "\u5220\u9664", "\u62cd\u7167\u4e0a\u4f20", "\u672c\u5730\u4e0a\u4f20" };
			new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.customAlertDialog))
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:// delete
								// With the Uri cleared, this slot no longer counts toward the
								// submit check or the upload loop, and the view shows the add icon
								// again.
								imageUri[i] = null;
								imageViews[i].setImageResource(R.drawable.add_photo_icon);

								break;
							case 1:// camera
								openCamera(i + 1);
								break;
							case 2:// gallery
								openGallary(i + 1);
								break;
							default:
								break;
							}
						}
					}).create().show();
		}
	}

	/**
	 * Maps each image view id to its zero-based slot; any other id is ignored.
	 */
	public void choosePicture(View v) {

		switch (v.getId()) {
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
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and session resume here pair with the page end and pause in onPause, both
		// under the class's simple name.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	// pick an image from the gallery
	private void openGallary(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, requestCode);
	}

	// take a photo into the slot's temp file
	private void openCamera(int requestCode) {
		Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT has the camera write the full image to the slot's own file, for example
		// request code 2 writes to tempPath followed by "2.png".
		cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempPath + requestCode + ".png")));
		startActivityForResult(cameraintent, requestCode);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick leaves the slot and its view as they were.
		if (resultCode == RESULT_OK) {

			Uri uri = null;
			// A camera capture with EXTRA_OUTPUT usually returns no Intent, so a null Intent is
			// taken as "the photo is in the slot's temp file". Each slot has its own file, so a
			// capture for one slot leaves the others' photos alone.
			if (data != null)
				uri = data.getData();
			else
				uri = Uri.fromFile(new File(tempPath + requestCode + ".png"));

			if (uri == null)
				TipUtil.showShort(context, "\u83b7\u53d6\u56fe\u7247\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");

			else

				switch (requestCode) {
				// Each case stores the Uri at index requestCode-1, shows it through the app's
				// image loader and makes the next slot visible, so slots open one after another;
				// slot four has no next slot to show.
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

				default:
					break;
				}

		}
	}

	/**
	 * Sends an empty third-party request bean, wrapped in a fresh ClientAccessData rather than the
	 * injected one, as JSON under the "param" key; the token is read from the first element of the
	 * response's data array.
	 */
	private void getUpToken() {

		RequestParams params = new RequestParams();
		ClientAccessData data = new ClientAccessData();
		JctdThirdPartyReqBean bean = new JctdThirdPartyReqBean();
		data.getParameters().add(bean);
		params.put("param", JSON.toJSONString(data));

		HttpUtil.post(Constants.URL.GET_UPLOAD_TOKEN, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String res) {
				try {
					JSONObject jsonObj = new JSONObject(res);
					JSONArray jsonArray = jsonObj.getJSONArray("data");
					JSONObject obj = jsonArray.getJSONObject(0);
					uptoken = obj.getString("token");

					// Every filled slot is uploaded, and the upload that completes the count
					// triggers submitData, so the post waits for all of them. Uploads run
					// concurrently and may finish in any order, so imagePath order is not slot order.
					imagePath.clear();
					uploadCount = 0;
					for (int i = 0; i < imageUri.length; i++) {
						if (imageUri[i] != null) {
							uploadCount++;
							doUpload(imageUri[i]);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// A token response without the expected fields stops the flow here: no upload
					// starts and the button shows the error state.
					btn_submit.setState(ProcessButton.ButtonState.error);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
				// A failed token request shows the server's error text and ends loading with the
				// error state; no upload starts.
				Toast.makeText(getApplicationContext(), errorResponse, 3000).show();
				btn_submit.setState(ProcessButton.ButtonState.error);
			}
		});
	}

	/*
	 * Uploads one image to Qiniu; the topic is submitted after the uploads of
	 * all selected images succeed.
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
			public void onSuccess(final JSONObject resp) {
				// Only the hash from the upload response is kept. A missing hash is stored as an
				// empty string, and it still counts toward uploadCount.
				String hash = resp.optString("hash", "");
				imagePath.add(hash);

				// Each successful upload appends its hash; the last one to finish submits, so
				// every hash is included. If an upload fails, the button shows the error and the
				// topic is not posted.
				if (imagePath.size() == uploadCount)
					submitData();
			}

			@Override
			public void onFailure(QiniuException ex) {
				// A failed upload only marks the button as failed; the other uploads may still
				// finish, but imagePath then stays short of uploadCount, so submitData is not
				// called.
				TipUtil.showShort(context, "\u56fe\u7247\u4e0a\u4f20\u5931\u8d25,\u8bf7\u91cd\u8bd5");
				btn_submit.setState(ProcessButton.ButtonState.error);
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			boolean hasImage = false;
			for (int i = 0; i < imageUri.length; i++) {
				if (imageUri[i] != null) {
					hasImage = true;
					break;
				}
			}
			if (!hasImage) {
				TipUtil.showShort(context, "\u8bf7\u81f3\u5c11\u4e0a\u4f20\u4e00\u5f20\u56fe\u7247");
				return;
			}

			String desc = et_desc.getText().toString();
			if (TextUtils.isEmpty(desc)) {
				YoYo.with(Techniques.Shake).playOn(et_desc);
				TipUtil.showShort(context, "\u8bf7\u8f93\u5165\u76f8\u5173\u7ec6\u8282");
				return;
			}

			btn_submit.setLoadingText("\u4e0a\u4f20\u56fe\u7247\u4e2d...");
			// The button stays in loading until a failed token request or upload, or submitData's
			// response, moves it to complete or error; while loading it takes no taps.
			btn_submit.setState(ProcessButton.ButtonState.loading);

			getUpToken();

			break;

		default:
			break;
		}
	}
}
