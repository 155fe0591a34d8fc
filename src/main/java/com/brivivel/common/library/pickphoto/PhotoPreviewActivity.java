/*
 * Pages through a list of image paths, one per screen, with a checkbox that adds or removes the
 * current image from a working selection capped at a maximum. update() keeps the title and
 * checkbox in step with the pager; it is called at start and on each page change. Confirm returns
 * the selection, while back finishes without setting a result. Without an "allImagePaths" extra,
 * the preselected paths themselves become the pages. Pages are decoded on demand at about 1024 px
 * and are not cached.
 */
package com.brivivel.common.library.pickphoto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivivel.iquanlin.R;

import java.util.ArrayList;

/**
 * 逐张预览图片，可取消（或重新）选择。
 * 传入："allImagePaths" 预览的图片，"selectedImagePaths" 已选，"position" 起始张，
 * "maxSelectImageNum" 最多张数；"openType"、"activityClass" 不使用（结果经 setResult 返回）。
 * 返回：RESULT_OK，"selectedImagePaths" 为新的选择（按 allImagePaths 的顺序）。
 */
public class PhotoPreviewActivity extends Activity implements View.OnClickListener {

	/**
	 * Target size for page decodes. PhotoStore.decode halves the image only while both sides stay
	 * at or above it.
	 */
	private static final int IMAGE_SIZE = 1024;

	private ArrayList<String> allPaths;
	private final ArrayList<String> selected = new ArrayList<String>();
	private int maxSelectImageNum;
	private ViewPager pager;
	private TextView title;
	private CheckBox select;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pickphoto_preview);
		Intent intent = getIntent();
		ArrayList<String> preselected = intent.getStringArrayListExtra("selectedImagePaths");
		if (preselected != null) {
			selected.addAll(preselected);
		}
		allPaths = intent.getStringArrayListExtra("allImagePaths");
		if (allPaths == null) {
			allPaths = new ArrayList<String>(selected);
		}
		// Without the extra, the cap equals the number preselected, so the user can only unselect
		// images and reselect up to that count.
		maxSelectImageNum = intent.getIntExtra("maxSelectImageNum", selected.size());

		title = (TextView) findViewById(R.id.pickphoto_title);
		select = (CheckBox) findViewById(R.id.pickphoto_select);
		select.setOnClickListener(this);
		findViewById(R.id.pickphoto_back).setOnClickListener(this);
		findViewById(R.id.pickphoto_confirm).setOnClickListener(this);
		pager = (ViewPager) findViewById(R.id.pickphoto_pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				update();
			}
		});
		// Passing false jumps straight to the start page. The update() call below then sets the
		// title and checkbox for that page.
		pager.setCurrentItem(intent.getIntExtra("position", 0), false);
		update();
	}

	private void update() {
		int current = pager.getCurrentItem();
		// Example: on the third of 7 pages the title reads 3/7. An empty list shows 0/0 and an
		// unchecked box.
		title.setText(allPaths.isEmpty() ? "0/0" : (current + 1) + "/" + allPaths.size());
		select.setChecked(!allPaths.isEmpty() && selected.contains(allPaths.get(current)));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.pickphoto_select) {
			if (allPaths.isEmpty()) {
				select.setChecked(false);
				return;
			}
			String path = allPaths.get(pager.getCurrentItem());
			// The CheckBox has already toggled itself when the click arrives, so isChecked() is
			// the newly wanted state. A refused add sets the box back to unchecked.
			if (!select.isChecked()) {
				selected.remove(path);
			} else if (selected.size() >= maxSelectImageNum) {
				select.setChecked(false);
				Toast.makeText(this, "最多只能选择" + maxSelectImageNum + "张图片",
						Toast.LENGTH_SHORT).show();
			} else {
				selected.add(path);
			}
			return;
		}
		if (id == R.id.pickphoto_confirm) {
			// Builds the result in page order first, then appends any selected paths that are not
			// among the pages, so preselected images outside allImagePaths are kept. Example:
			// pages [a,b,c] and selection [c,x,a] give [a,c,x].
			ArrayList<String> result = new ArrayList<String>();
			for (String path : allPaths) {
				if (selected.contains(path)) {
					result.add(path);
				}
			}
			for (String path : selected) {
				if (!result.contains(path)) {
					result.add(path);
				}
			}
			setResult(RESULT_OK, new Intent().putStringArrayListExtra("selectedImagePaths", result));
		}
		// Back closes the screen without a result; confirm closes it after setting its result.
		finish();
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return allPaths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is a fresh ImageView that destroyItem removes again, and isViewFromObject
			// relies on the page object being that view. An unreadable file leaves the page blank.
			ImageView view = new ImageView(container.getContext());
			view.setImageBitmap(PhotoStore.decode(allPaths.get(position), IMAGE_SIZE));
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
