/*
 * Shows a swipeable pager of four full-screen intro images with a line indicator. When the last
 * page is reached, a login dialog appears whose button saves the app's version code and moves to
 * the login screen. The page count and the last-page check both come from imageIds, so adding an
 * image moves where the dialog appears.
 */
package com.brivivel.linquan.ui.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivivel.iquanlin.R;
import com.brivivel.linquan.common.utils.AppUtil;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.ui.base.BaseActivity;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.viewpagerindicator.LinePageIndicator;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.new_feature_layout)
public class NewFeatureActivity extends BaseActivity {

	@InjectView(R.id.pager)
	private ViewPager pager;

	@InjectView(R.id.indicator)
	private LinePageIndicator indicator;

	private static int[] imageIds = { R.drawable.new_feature_1,
			R.drawable.new_feature_2, R.drawable.new_feature_3,
			R.drawable.new_feature_4 };

	@Override
	protected void initData() {
		pager.setAdapter(new ImagePagerAdapter());
		indicator.setViewPager(pager);
	}

	@Override
	protected void setListener() {
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Fires on selection, so with four images the dialog appears on entering index 3, and
			// again each time the user returns to it.
			@Override
			public void onPageSelected(int position) {
				// 翻到最后一页时提示登录
				if (position == imageIds.length - 1) {
					showLoginTipDialog();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void showLoginTipDialog() {
		NiftyDialogBuilder loginDialogBuilder = NiftyDialogBuilder
				.getInstance(this);
		// The dialog cannot be dismissed by touching outside it.
		loginDialogBuilder
				.withTitle("欢迎使用" + getString(R.string.app_name) + "！")
				.withMessage("马上去登录看看小区里的有什么有趣的事情吧...")
				.isCancelableOnTouchOutside(false).withDuration(400)
				.withEffect(Effectstype.Newspager).withButton1Text("去登录")
				.setButton1Click(new View.OnClickListener() {

					// The version code is saved before leaving, and this activity finishes, so
					// back from the login screen does not return here.
					@Override
					public void onClick(View v) {
						// 保存当前版本号
						ConfigUtil.setVersionCode(AppUtil.getVersionCode());
						// 跳转到登录画面
						Intent intent = new Intent(context, LoginActivity.class);
						startActivity(intent);
						finish();
					}
				}).show();

	}

	private class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageIds.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Each page is a new ImageView filling the container and center-cropped; the view
			// itself is returned as the page key, which is why isViewFromObject compares by
			// identity.
			ImageView iv = new ImageView(NewFeatureActivity.this);
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setImageResource(imageIds[position]);
			container.addView(iv, 0);

			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}

}
