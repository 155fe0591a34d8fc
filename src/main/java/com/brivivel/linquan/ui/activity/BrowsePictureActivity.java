/*
 * Full-screen pager over image URLs with an optional caption per page and a "current/total" label.
 * initData calls the readExtras hook, which subclasses override to take images from other extras,
 * and then normalizes what the hook produced before building the adapter. Each page loads a
 * thumbnail scaled to the screen width.
 */
package com.brivivel.linquan.ui.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.iquanlin.R;
import com.brivivel.linquan.app.ImageLoaderHelper;
import com.brivivel.linquan.common.utils.DimenUtils;
import com.brivivel.linquan.ui.base.BaseActivity;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 全屏浏览图片(带说明文字)：extras "images" String[]、"txts" String[]、可选的 "index" int
 */
@ContentView(R.layout.activity_browse_picture)
public class BrowsePictureActivity extends BaseActivity {

	@InjectView(R.id.viewPager)
	private ViewPager viewPager;

	@InjectView(R.id.tv_index)
	private TextView tv_index;

	/** 图片地址 */
	protected String[] images;

	/** 与图片按下标对应的说明，可为 null */
	protected String[] txts;

	/** 起始页 */
	protected int index;

	/** 读取 extras，给 images、txts、index 赋值 */
	protected void readExtras() {
		// The caption array may be shorter than the image array; missing entries show no caption.
		images = getIntent().getStringArrayExtra("images");
		txts = getIntent().getStringArrayExtra("txts");
		index = getIntent().getIntExtra("index", 0);
	}

	@Override
	protected void initData() {
		// Hides the status bar for this window.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		readExtras();
		// A null image array would break getCount and showIndex; an empty array gives zero pages
		// and an empty label.
		if (images == null) {
			images = new String[0];
		}
		// Example: index 5 with 3 images resets to 0, and so does any index when images is empty.
		if (index < 0 || index >= images.length) {
			index = 0;
		}
		viewPager.setAdapter(new PictureAdapter());
		viewPager.setCurrentItem(index);
		// The label is set directly rather than waiting for a page-change callback for the
		// starting page.
		showIndex(index);
	}

	@Override
	protected void setListener() {
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
	}

	private void showIndex(int position) {
		// Shows positions 1-based: position 0 of 3 shows "1/3".
		tv_index.setText(images.length == 0 ? "" : (position + 1) + "/" + images.length);
	}

	private class PictureAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so the view is its own key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are inflated fresh each time, so caption visibility never carries over from
			// another page.
			View page = View.inflate(context, R.layout.item_browse_picture, null);
			ImageView iv_image = (ImageView) page.findViewById(R.id.iv_image);
			TextView tv_txt = (TextView) page.findViewById(R.id.tv_txt);
			// Example: on a 1080 px wide screen the URL gets "?imageView2/2/w/1080".
			ImageLoaderHelper.displayImage(images[position]
					+ DimenUtils.getSmallImageStr(DimenUtils.getScreenSize()[0]), iv_image);
			// A null caption array, or one too short for this position, gives no caption.
			String txt = txts != null && position < txts.length ? txts[position] : null;
			if (TextUtils.isEmpty(txt)) {
				tv_txt.setVisibility(View.GONE);
			} else {
				tv_txt.setText(txt);
			}
			container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem added.
			container.removeView((View) object);
		}
	}
}
