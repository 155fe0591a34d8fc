/*
 * Lets the user pick one on-device image as an avatar. The grid lists MediaStore paths through
 * PhotoStore. A tap crops the picked image to a centred square of at most 480 px, writes it as
 * JPEG to avatar.jpg in the cache directory, and relaunches the caller named by the
 * "activityClass" extra with the file path. The grid is filled at creation and again after any
 * permission answer, so images appear as soon as access is granted. Each pick overwrites the same
 * cache file.
 */
package com.brivivel.common.library.avatar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.brivivel.common.library.pickphoto.CommonAdapter;
import com.brivivel.common.library.pickphoto.PhotoStore;
import com.brivivel.common.library.pickphoto.ViewHolder;
import com.brivivel.iquanlin.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 选头像：从本机图片中选一张，居中裁成正方形 JPEG 存到缓存目录，
 * 再以 CLEAR_TOP|SINGLE_TOP 启动 "activityClass"（调用者的类名），带 "avatarPath"（文件绝对路径），
 * 调用者在 onNewIntent 中取得。取消时直接 finish()。
 */
public class AvatarChooseActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Upper bound for the saved square's side. It is also the decode target, so PhotoStore.decode
	 * keeps both dimensions at or above it when the source allows.
	 */
	private static final int AVATAR_SIZE = 480;

	/**
	 * Backing list shared with the adapter. load() refills it in place, so the adapter keeps
	 * holding the same list object.
	 */
	private final ArrayList<String> allPaths = new ArrayList<String>();
	private CommonAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.avatar_choose);
		adapter = new CommonAdapter<String>(this, allPaths, R.layout.pickphoto_wall_item) {
			@Override
			public void convert(int position, ViewHolder helper, String item) {
				PhotoStore.showThumb(helper.<ImageView> getView(R.id.pickphoto_image), item);
			}
		};
		GridView grid = (GridView) findViewById(R.id.avatar_grid);
		grid.setEmptyView(findViewById(R.id.avatar_empty));
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		findViewById(R.id.avatar_back).setOnClickListener(this);

		load();
		// Runs after the first load. If access is missing, that load finds no rows and the empty
		// view stays up until onRequestPermissionsResult reloads.
		PhotoStore.requestPermission(this);
	}

	private void load() {
		allPaths.clear();
		allPaths.addAll(PhotoStore.queryImages(this));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		// Reloads whatever the answer is. If access was denied, the query again returns an empty
		// list.
		load();
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Read on each tap, not cached. Without this extra the pick is refused with the same toast
		// as an unreadable image.
		String activityClass = getIntent().getStringExtra("activityClass");
		File avatar = new File(getCacheDir(), "avatar.jpg");
		if (activityClass == null || !saveSquare(allPaths.get(position), avatar)) {
			Toast.makeText(this, "图片无法读取，请换一张", Toast.LENGTH_SHORT).show();
			return;
		}
		// CLEAR_TOP together with SINGLE_TOP brings back an existing instance of the caller on the
		// task stack and hands it this intent instead of creating a new one.
		startActivity(new Intent().setClassName(this, activityClass)
				.putExtra("avatarPath", avatar.getAbsolutePath())
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		finish();
	}

	/** 居中截取正方形，边长不超过 AVATAR_SIZE，存为 JPEG */
	private boolean saveSquare(String path, File out) {
		Bitmap src = PhotoStore.decode(path, AVATAR_SIZE);
		if (src == null) {
			return false;
		}
		// Example: a 1200x800 decode gives side 800, offsets (200, 0) and scale 480/800 = 0.6, so
		// the result is 480x480. A 300x400 decode gives side 300, offsets (0, 50) and no scaling.
		int side = Math.min(src.getWidth(), src.getHeight());
		Matrix scale = new Matrix();
		if (side > AVATAR_SIZE) {
			scale.setScale(AVATAR_SIZE / (float) side, AVATAR_SIZE / (float) side);
		}
		Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2,
				(src.getHeight() - side) / 2, side, side, scale, true);
		// Returns what compress returns. The stream is closed in finally even if compress throws,
		// and an IOException from opening, writing or closing yields false.
		try {
			FileOutputStream os = new FileOutputStream(out);
			try {
				return square.compress(Bitmap.CompressFormat.JPEG, 90, os);
			} finally {
				os.close();
			}
		} catch (IOException e) {
			return false;
		}
	}
}
