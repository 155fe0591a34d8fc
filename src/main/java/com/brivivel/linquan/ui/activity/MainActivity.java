/*
 * Runs the main screen: a left sliding menu holding MainTypeFragment, and four bottom tabs (news,
 * house, forum, shop) that swap fragments in one content area. Tab fragments are created on first
 * use and then only hidden or shown, inside a transaction that changeTab begins and commits.
 * onNewIntent removes the tabs and replays initData and setListener to rebuild the screen.
 * Analytics are reported on resume and pause, and back must be pressed twice within two seconds to
 * finish.
 */
package com.brivivel.linquan.ui.activity;

import android.content.Intent;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.google.inject.Inject;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.common.utils.DimenUtils;
import com.brivivel.linquan.common.utils.TipUtil;
import com.brivivel.linquan.ui.base.BaseMenuFragmentActivity;
import com.brivivel.linquan.ui.fragment.MainTypeFragment;
import com.brivivel.linquan.ui.fragment.MainUserFragment;
import com.brivivel.linquan.ui.fragment.property.ForumFragment;
import com.brivivel.linquan.ui.fragment.property.HouseFragment;
import com.brivivel.linquan.ui.fragment.property.NewsMainFragment;
import com.brivivel.linquan.ui.fragment.property.ShopFragment;
import com.brivivel.linquan.view.slidingmenu.SlidingMenu;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.List;

import roboguice.inject.InjectView;

public class MainActivity extends BaseMenuFragmentActivity implements
		View.OnClickListener {

	/**
	 * Bar titles indexed by tab number minus one, so tab 1 shows the first entry and tab 4 the
	 * last; changeTab reads it.
	 */
	private String[] titles = { "圈邻", "服务", "论坛", "商户" };

	@Inject
	private MainTypeFragment mainTypeFragment;

	@Inject
	private MainUserFragment mainUserFragment;

	protected SlidingMenu mSlidingMenu;

	/**
	 * The four tab fragments start null and are created on first visit by the attachTab methods;
	 * after that they are only hidden and shown, so each keeps its state between tab switches.
	 */
	private Fragment newsFragment;

	private Fragment houseFragment;

	private Fragment forumFragment;

	private Fragment shopFragment;

	@InjectView(R.id.ll_maintab_news)
	private View ll_maintab_news;

	@InjectView(R.id.ll_maintab_house)
	private View ll_maintab_house;

	@InjectView(R.id.ll_maintab_forum)
	private View ll_maintab_forum;

	@InjectView(R.id.ll_maintab_shop)
	private View ll_maintab_shop;

	@InjectView(R.id.ll_menu)
	private View ll_menu;

	@InjectView(R.id.bar_title)
	TextView bar_title;

	@InjectView(R.id.ll_center)
	private View ll_center;

	@InjectView(R.id.ll_search)
	private View ll_search;

	/**
	 * Tab views in tab-number order (news, house, forum, shop); setState selects the one at index
	 * what - 1.
	 */
	private View[] tabs;
	/**
	 * Transaction shared by changeTab and the attachTab methods: changeTab begins it, one
	 * attachTab method adds or shows into it, and changeTab commits it, so the attachTab methods
	 * must only run inside that window.
	 */
	private FragmentTransaction mFt;
	private FragmentManager mFm = getSupportFragmentManager();
	private SlidingMenu.CanvasTransformer mTransformer = new SlidingMenu.CanvasTransformer() {
		@Override
		public void transformCanvas(Canvas canvas, float percentOpen) {
			// Maps percentOpen 0..1 linearly to a scale of 0.75..1, so the menu behind grows to
			// full size as it opens; at half open, 0.5 * 0.25 + 0.75 = 0.875, applied about the
			// canvas center.
			float scale = (float) (percentOpen * 0.25 + 0.75);
			canvas.scale(scale, scale, canvas.getWidth() / 2,
					canvas.getHeight() / 2);
		}
	};
	private long exitTime = 0;
	private int userId;

	@Override
	protected void initData() {

		// The layout is set first because the tab array and the changeTab call below use views
		// injected from it.
		setContentView(R.layout.main);
		initSlidingMenu();
		tabs = new View[] { ll_maintab_news, ll_maintab_house,
				ll_maintab_forum, ll_maintab_shop };
		// Opens the news tab by default; userId is read once here and later picks the tip text in
		// onBackPressed.
		changeTab(1);
		userId = ConfigUtil.getUserId();

		FeedbackAgent agent = new FeedbackAgent(this);
		agent.sync();

		// 友盟升级功能
		UmengUpdateAgent.update(MainActivity.this);

		final PushAgent mPushAgent = PushAgent.getInstance(this);

		// The push tag list is fetched off the main thread and only printed; any exception is
		// caught and printed instead of ending the thread.
		new Thread() {
			@Override
			public void run() {
				try {
					List<String> tags = mPushAgent.getTagManager().list();
					System.out.println(tags);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();

	}

	@Override
	protected void setListener() {
		ll_maintab_news.setOnClickListener(this);
		ll_maintab_house.setOnClickListener(this);
		ll_maintab_forum.setOnClickListener(this);
		ll_maintab_shop.setOnClickListener(this);

		ll_menu.setOnClickListener(this);
		ll_center.setOnClickListener(this);
		ll_search.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_menu:
			menuClick();
			break;
		case R.id.ll_center:
			centerClick();
			break;
		case R.id.ll_search:
			searchClick();
			break;
		case R.id.ll_maintab_news:
			newsOnclick();
			break;
		case R.id.ll_maintab_house:
			houseOnclick();
			break;
		case R.id.ll_maintab_forum:
			forumOnclick();
			break;
		case R.id.ll_maintab_shop:
			shopOnclick();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	private void menuClick() {
		showMenu();
	}

	private void centerClick() {
		if (!ConfigUtil.isLoginSuccess()) {
			showLoginTipDialog();
		} else {
			Intent intent = new Intent(this, UserRecordActivity.class);
			startActivity(intent);
		}
	}

	private void searchClick() {
		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);

	}

	private void initSlidingMenu() {
		// Menu geometry scales with screen width: on a 1080 px wide screen the shadow is 1080 / 40
		// = 27 px and the behind offset is 1080 / 4 = 270 px.
		int mScreenWidth = DimenUtils.getScreenSize()[0];
		setBehindContentView(R.layout.main_left_layout);
		FragmentTransaction mFragementTransaction = getSupportFragmentManager()
				.beginTransaction();
		// The menu fragment is the injected MainTypeFragment, or the fresh instance onNewIntent
		// creates before re-running initData.
		mFragementTransaction.replace(R.id.main_left_fragment, mainTypeFragment);
		mFragementTransaction.commit();

		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setShadowWidth(mScreenWidth / 40);
		mSlidingMenu.setBehindOffset(mScreenWidth / 4);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.setTouchModeAbove(0);
		mSlidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);
		mSlidingMenu.setSecondaryShadowDrawable(R.drawable.right_shadow);
		mSlidingMenu.setFadeEnabled(true);
		mSlidingMenu.setBehindScrollScale(0.333f);
		mSlidingMenu.setBehindScrollScale(0);
		mSlidingMenu.setBehindCanvasTransformer(mTransformer);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results go only to tabs that already exist, since the house and forum fragments are
		// created lazily.
		if (null != houseFragment)
			houseFragment.onActivityResult(requestCode, resultCode, data);
		if (null != forumFragment)
			forumFragment.onActivityResult(requestCode, resultCode, data);
	}

	private void newsOnclick() {
		changeTab(1);
	}

	private void houseOnclick() {
		// Among the tabs, only the house tab needs a successful login; the others switch directly.
		if (!ConfigUtil.isLoginSuccess()) {
			showLoginTipDialog();
		} else {
			changeTab(2);
		}
	}

	private void forumOnclick() {
		changeTab(3);
	}

	private void shopOnclick() {
		changeTab(4);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Removes every created tab fragment and clears the references, so the rebuild through
		// initData creates new fragments instead of showing the old ones.
		mFt = mFm.beginTransaction();
		for (Fragment fragment : new Fragment[] { newsFragment, houseFragment, shopFragment, forumFragment })
			if (fragment != null)
				mFt.remove(fragment);
		mFt.commit();
		newsFragment = null;
		houseFragment = null;
		shopFragment = null;
		forumFragment = null;
		mainTypeFragment = new MainTypeFragment();
		initData();
		setListener();
	}

	private void attachTabNews() {
		if (newsFragment == null) {
			newsFragment = new NewsMainFragment();
			mFt.add(R.id.ll_tab_content, newsFragment);
		} else {
			mFt.show(newsFragment);
		}
	}

	private void attachTabHouse() {
		if (houseFragment == null) {
			houseFragment = new HouseFragment();
			mFt.add(R.id.ll_tab_content, houseFragment);
		} else {
			mFt.show(houseFragment);
		}
	}

	private void attachTabForum() {
		if (forumFragment == null) {
			forumFragment = new ForumFragment();
			mFt.add(R.id.ll_tab_content, forumFragment);
		} else {
			mFt.show(forumFragment);
		}
	}

	private void attachTabShop() {
		if (shopFragment == null) {
			shopFragment = new ShopFragment();
			mFt.add(R.id.ll_tab_content, shopFragment);
		} else {
			mFt.show(shopFragment);
		}
	}

	private void changeTab(int what) {
		// All existing tabs are hidden first, then the chosen one is added or shown in the same
		// transaction; what must be 1 to 4, since titles[what - 1] is read before the branch and
		// any other value throws.
		mFt = mFm.beginTransaction();
		if (newsFragment != null)
			mFt.hide(newsFragment);
		if (houseFragment != null)
			mFt.hide(houseFragment);
		if (forumFragment != null)
			mFt.hide(forumFragment);
		if (shopFragment != null)
			mFt.hide(shopFragment);
		bar_title.setText(titles[what - 1]);
		setState(what);
		if (what == 1)
			attachTabNews();
		else if (what == 2)
			attachTabHouse();
		else if (what == 3)
			attachTabForum();
		else if (what == 4)
			attachTabShop();
		mFt.commit();
	}

	private void setState(int what) {
		for (int i = 0; i < tabs.length; i++) {
			if (what - 1 == i) {
				tabs[i].setSelected(true);
			} else {
				tabs[i].setSelected(false);
			}
		}
	}

	@Override
	public void onBackPressed() {
		long curTime = System.currentTimeMillis();
		// Two presses within 2000 ms finish the activity: a first press at time t sets exitTime =
		// t and shows a tip, a second at t + 1500 finishes, and one at t + 2500 only shows the tip
		// again.
		if (curTime - exitTime <= 2000) {
			finish();
		} else {
			// A userId of zero or less selects the back-to-login wording, otherwise the exit
			// wording.
			if (userId <= 0)
				TipUtil.show(this, "再按一次回到登录界面", 2000);
			else
				TipUtil.show(this, "再按一次退出程序", 2000);
			exitTime = curTime;
		}
	}

}
