/*
 * Multi-select picker over all on-device images. The grid shows PhotoStore thumbnails with a check
 * mark on selected ones. Taps toggle membership in a selection that is seeded from the incoming
 * extra and capped at a maximum. The confirm label shows the count against the cap. The list is
 * loaded at creation and again after any permission answer. Confirm returns the selection in the
 * order the paths were added, while back finishes without a result.
 */
package com.brivivel.common.library.pickphoto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivivel.iquanlin.R;

import java.util.ArrayList;

/**
 * 从本机图片中多选。
 * 传入："selectedImagePaths" 已选路径（ArrayList&lt;String&gt;），"maxSelectImageNum" 最多张数（含已选）。
 * 返回：RESULT_OK，"selectedImagePaths" 为完整的新选择（本地文件路径）。
 */
public class PhotoWallActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private final ArrayList<String> allPaths = new ArrayList<String>();
	/**
	 * Insertion order is kept, with preselected paths first. This same list object is put into the
	 * result intent.
	 */
	private final ArrayList<String> selected = new ArrayList<String>();
	private int maxSelectImageNum;
	private CommonAdapter<String> adapter;
	private TextView confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pickphoto_wall);
		ArrayList<String> preselected = getIntent().getStringArrayListExtra("selectedImagePaths");
		if (preselected != null) {
			selected.addAll(preselected);
		}
		// Defaults to 4 when the caller gives no cap. Preselected paths count toward it.
		maxSelectImageNum = getIntent().getIntExtra("maxSelectImageNum", 4);

		adapter = new CommonAdapter<String>(this, allPaths, R.layout.pickphoto_wall_item) {
			@Override
			public void convert(int position, ViewHolder helper, String item) {
				PhotoStore.showThumb(helper.<ImageView> getView(R.id.pickphoto_image), item);
				// Visibility is set on every bind because a recycled row may carry the previous
				// row's state. contains() scans the selection linearly.
				helper.getView(R.id.pickphoto_check).setVisibility(
						selected.contains(item) ? View.VISIBLE : View.GONE);
			}
		};
		GridView grid = (GridView) findViewById(R.id.pickphoto_grid);
		grid.setEmptyView(findViewById(R.id.pickphoto_empty));
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		findViewById(R.id.pickphoto_back).setOnClickListener(this);
		confirm = (TextView) findViewById(R.id.pickphoto_confirm);
		confirm.setOnClickListener(this);

		load();
		PhotoStore.requestPermission(this);
	}

	private void load() {
		allPaths.clear();
		allPaths.addAll(PhotoStore.queryImages(this));
		adapter.notifyDataSetChanged();
		// Refreshes the label so it shows the count and cap even before any tap.
		updateConfirm();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		load();
	}

	private void updateConfirm() {
		confirm.setText("完成(" + selected.size() + "/" + maxSelectImageNum + ")");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = allPaths.get(position);
		// remove() returning true means the tap unselected the path. Otherwise the path is added,
		// unless the cap is reached, in which case a toast appears and nothing changes.
		if (!selected.remove(path)) {
			if (selected.size() >= maxSelectImageNum) {
				Toast.makeText(this, "最多只能选择" + maxSelectImageNum + "张图片",
						Toast.LENGTH_SHORT).show();
				return;
			}
			selected.add(path);
		}
		// Rebinds the visible cells so their check marks match the new selection.
		adapter.notifyDataSetChanged();
		updateConfirm();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.pickphoto_confirm) {
			setResult(RESULT_OK, new Intent().putStringArrayListExtra(
					"selectedImagePaths", selected));
		}
		finish();
	}
}
