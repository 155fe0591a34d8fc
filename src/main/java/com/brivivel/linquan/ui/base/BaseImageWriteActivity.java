/*
 * Base screen for posts that carry text and up to four photos: a grid shows the chosen image
 * paths, and tapping a cell either previews the photos or opens the photo wall, whose result
 * replaces imagePathList. On submit, the subclass check and a non-empty image list must pass
 * before an upload token is fetched. Images are then compressed into fixed cache files and
 * uploaded one at a time, each success appending its key to uploadedImageUrlList and starting the
 * next. After the last image succeeds, submitData runs, and when the submit button finishes
 * loading the screen closes with RESULT_OK. initData must have run first, because it fills
 * cacheFiles, which the uploads write to.
 */
package com.brivivel.linquan.ui.base;

import com.brivivel.linquan.app.Constants;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.inject.Inject;
import com.brivivel.common.library.pickphoto.NoScrollGridView;
import com.brivivel.common.library.pickphoto.PhotoMainAdapter;
import com.brivivel.common.library.pickphoto.PhotoPreviewActivity;
import com.brivivel.common.library.pickphoto.PhotoWallActivity;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.bean.JctdThirdPartyReqBean;
import com.brivivel.linquan.common.http.ClientAccessData;
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.qiniu.IO;
import com.brivivel.linquan.common.qiniu.JSONObjectRet;
import com.brivivel.linquan.common.qiniu.PutExtra;
import com.brivivel.linquan.common.qiniu.QiniuException;
import com.brivivel.linquan.common.utils.ImageCompressUtil;
import com.brivivel.linquan.common.utils.SdCardUtil;
import com.brivivel.linquan.common.utils.TipUtil;
import com.brivivel.linquan.view.progressbutton.ActionProcessButton;
import com.brivivel.linquan.view.progressbutton.ProcessButton;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.annotation.Nullable;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 例如报修、失物招领这种发布带图片 和文字输入 的界面
 *
 */
public abstract class BaseImageWriteActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Checked first when submit is tapped; returning false stops everything, including the image
	 * check and the token request.
	 */
	protected abstract boolean readyForSubmit();

	/**
	 * Called only after the last image uploads, when uploadedImageUrlList holds one key per image
	 * in the same order as imagePathList.
	 */
	protected abstract void submitData();

	/**
	 * Both request codes are handled the same way in onActivityResult.
	 */
	public static final int OP_CODE_CHOOSE_PHOTO = 1;
	public static final int OP_CODE_PREVIEW_PHOTO = 2;

	@InjectView(R.id.action_bar_title) protected TextView action_bar_title;

	@Nullable @InjectView(R.id.main_gridView) protected NoScrollGridView imageGridView;

	// 当前图片 GridView 适配器
	private PhotoMainAdapter adapter;

	// 已上传图片的文件名称
	protected @Inject ArrayList<String> uploadedImageUrlList;

	// 图片集合路径
	@Inject private ArrayList<String> imagePathList;
	protected @InjectView(R.id.btn_submit) ActionProcessButton btn_submit;
	/**
	 * Filled by getUpToken and passed to every putFile in the chain that follows.
	 */
	public String uptoken = null;

	public static final int SMALL_IMAGE_CAPACITY = 300; // 图片压缩的大小值

	public static final String CACHE_DIR = SdCardUtil.getAppDirectory() + "/cache/";
	/**
	 * One fixed thumbnail file per grid position (0 to 3), created in initData and overwritten on
	 * every submit.
	 */
	private File[] cacheFiles = new File[4];

	/********************************** 文件上传方法 **************************/
	private void getUpToken() {
		// The request body is a ClientAccessData holding one empty JctdThirdPartyReqBean, sent as
		// JSON in the form field "param".
		RequestParams params = new RequestParams();
		ClientAccessData clientAccessData = new ClientAccessData();
		JctdThirdPartyReqBean jctdReq = new JctdThirdPartyReqBean();
		clientAccessData.getParameters().add(jctdReq);

		params.put("param", JSON.toJSONString(clientAccessData));

		HttpUtil.post(Constants.URL.GET_UPLOAD_TOKEN, params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						try {
							// The response must look like {"data":[{"token":...}]}; a missing key
							// throws JSONException, which shows a tip and puts the button in the
							// error state.
							JSONArray dataArr = new JSONObject(responseString)
									.getJSONArray("data");
							uptoken = dataArr.getJSONObject(0).getString(
									"token");
							// 重新提交时从第一张图片重新上传，上次已上传的文件名不再保留
							uploadedImageUrlList.clear();
							// Starts the upload chain at index 0; hasUploadImage has already
							// ensured the list is not empty.
							doUploadImage(imagePathList.get(0), 0);
						} catch (JSONException e) {
							e.printStackTrace();
							TipUtil.show("服务器数据异常");
							btn_submit.setState(ProcessButton.ButtonState.error);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						TipUtil.show("网络连接失败，请检查您的网络");
						// The button is left in the error state; tapping submit again requests a
						// new token and restarts from the first image.
						btn_submit.setState(ProcessButton.ButtonState.error);
					}
				});
	}

	/**
	 * position indexes imagePathList, cacheFiles and the grid's child views at the same time, so
	 * all three must stay in step.
	 */
	private void doUploadImage(String path, final int position) {
		// No file name is chosen here; the stored name is read back from the "key" field of the
		// success response.
		final String key = IO.UNDEFINED_KEY; // 上传的文件名称
		final PutExtra extra = new PutExtra();
		extra.params = new HashMap<String, String>();

		// 缩略图保存的地址（先删掉上次的缩略图，图片读不出时不会把它当作这张上传）
		cacheFiles[position].delete();
		ImageCompressUtil.compressImage2Small(path,
				cacheFiles[position].getAbsolutePath(), SMALL_IMAGE_CAPACITY);

		// Upload progress is drawn in the ViewHolder tagged on the grid child at the same index as
		// the image.
		final PhotoMainAdapter.ViewHolder holder = (PhotoMainAdapter.ViewHolder) imageGridView.getChildAt(position)
				.getTag();

		IO.putFile(uptoken, key, cacheFiles[position], extra, new JSONObjectRet() {

			@Override
			public void onProcess(long current, long total) {
				// The fraction runs from 0 to 1; for example, 512 of 2048 bytes gives 0.25.
				holder.sinkingView.setPercent(current * 1.0f / total);
			}

			@Override
			public void onSuccess(JSONObject resp) {
				String key = resp.optString("key", "");
				uploadedImageUrlList.add(key);
				// Three images, for example: a success at 0 uploads 1, a success at 1 uploads 2,
				// and a success at 2 (size − 1) calls submitData.
				if (position == imagePathList.size() - 1) {
					submitData();
				} else {
					doUploadImage(imagePathList.get(position + 1), position + 1);
				}

			}

			@Override
			public void onFailure(QiniuException ex) {
				// The message uses 1-based numbering, and the remaining images are not attempted;
				// the next submit starts over from image 0.
				TipUtil.show("第" + (position + 1) + "张图片上传失败,请重试");
				btn_submit.setState(ProcessButton.ButtonState.error);
				holder.sinkingView.clear();

			}
		});

	}

	/********************************** 读取photoWall图片 **************************/
	@Override
	protected void initData() {
		adapter = new PhotoMainAdapter(this, imagePathList);
		imageGridView.setAdapter(adapter);

		File cacheDir = new File(CACHE_DIR);
		// mkdir creates only the last directory level, and its result is ignored.
		cacheDir.mkdir();

		// Four files, matching the maxSelectImageNum of 4 sent to the photo wall.
		for (int i = 0; i < 4; i++) {
			File file = new File(CACHE_DIR + "thumbnail" + i + ".jpg");
			cacheFiles[i] = file;
		}

	}

	/**
	 * The same list is passed as both the selected and the full set of paths, and the selection
	 * cap is the current image count.
	 */
	private void openPreviewActivity(int openType, int position,
			ArrayList<String> previewImageUrls) {
		Intent pIntent = new Intent(this, PhotoPreviewActivity.class);
		pIntent.putExtra("openType", openType);
		pIntent.putExtra("activityClass", getClass().getName());
		pIntent.putStringArrayListExtra("selectedImagePaths", previewImageUrls);
		pIntent.putStringArrayListExtra("allImagePaths", previewImageUrls);
		pIntent.putExtra("position", position);
		pIntent.putExtra("maxSelectImageNum", imagePathList.size());
		startActivityForResult(pIntent, OP_CODE_PREVIEW_PHOTO);
	}

	// 重写Activity 的回调方法 获取相册选中的图片路径
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result leaves the current image list unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case OP_CODE_CHOOSE_PHOTO:
			case OP_CODE_PREVIEW_PHOTO:
				// The list object is kept and only its contents are replaced, and a new adapter is
				// built over it.
				imagePathList.clear();
				imagePathList.addAll(data
						.getStringArrayListExtra("selectedImagePaths"));
				adapter = new PhotoMainAdapter(this, imagePathList);
				imageGridView.setAdapter(adapter);
				break;
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Repeats the onActivityResult update for an intent delivered to this existing instance;
		// the extra must be present or addAll receives null.
		imagePathList.clear();
		imagePathList.addAll(intent.getStringArrayListExtra("selectedImagePaths"));
		adapter = new PhotoMainAdapter(this, imagePathList);
		imageGridView.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() { // item
																			// 条目点击事件
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// With four images, every cell previews; otherwise only the last cell
						// opens the photo wall and the others preview.
						if (imagePathList.size() == 4
								|| position != adapter.getCount() - 1) { // 如果所选图片总数等于4张
																			// 或者点击的不是最后的添加按钮时
							openPreviewActivity(2, position, imagePathList);
						} else {
							Intent intent = new Intent(context,
									PhotoWallActivity.class);
							intent.putExtra("selectedImagePaths", imagePathList);
							// The cap of four matches the four entries in cacheFiles.
							intent.putExtra("maxSelectImageNum", 4);
							intent.putExtra("activityClass",
									getSelfClassName());
							startActivityForResult(intent,
									OP_CODE_CHOOSE_PHOTO);
						}

					}
				});

		btn_submit.setOnClickListener(this);
		btn_submit
				.setOnLoadCompleteListener(new ProcessButton.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete() {
						// Runs when the submit button finishes its loading animation, closing the
						// screen with RESULT_OK.
						setResult(RESULT_OK, null);
						finish();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// readyForSubmit runs before hasUploadImage, so the subclass's own tips appear before
			// the image tip.
			if (readyForSubmit() && hasUploadImage()) {
				String btnText = "上传图片中...";
				btn_submit.setLoadingText(btnText);
				btn_submit.setState(ProcessButton.ButtonState.loading);
				// Only the token request starts here; the uploads and submitData follow from its
				// callback.
				getUpToken();
			}
			break;
		default:
			break;
		}
	}

	protected String getSelfClassName() {
		return this.getClass().getName();
	}

	private boolean hasUploadImage() {
		boolean result = true;
			if (imagePathList.isEmpty()) {
				TipUtil.show("请至少上传一张图片");
				result = false;
			}
		return result;
	}

}
