/*
 * Shows a news feed of topic items under a rotating banner of headline adverts, both filled from
 * server requests, inside a pull-to-refresh scroll view. initData and loadData start both
 * requests. LoadTopicData merges each page of results into the shared topicLists, and
 * initViewPager replaces advLists and rebuilds the banner pages. Pulling down resets to page 0 and
 * fetches both again, while pulling up asks for a further page. Tapping a list row or a banner
 * page opens NewsDetailActivity with that item's contentId.
 */
package com.brivivel.linquan.ui.fragment.property;

import com.brivivel.linquan.app.Constants;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.app.ImageLoaderHelper;
import com.brivivel.linquan.bean.JctdHeadAdvReqBean;
import com.brivivel.linquan.bean.JctdTopicListReqBean;
import com.brivivel.linquan.bean.JctdTopicListResBean;
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.http.ServerResponseHandler;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.common.utils.DimenUtils;
import com.brivivel.linquan.common.utils.TipUtil;
import com.brivivel.linquan.ui.activity.detail.NewsDetailActivity;
import com.brivivel.linquan.ui.adapter.NewsCommonAdapter;
import com.brivivel.linquan.ui.base.BaseFragment;
import com.brivivel.linquan.view.custom.AutoScrollViewPager;
import com.brivivel.linquan.view.custom.NoScrollListView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import roboguice.inject.InjectView;

/**
 * 常规
 * 
 */
public class NewsCommonFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ScrollView> {

	/**
	 * Holds the topics shown in the list, and the list adapter is built on it. It is cleared when
	 * a page-0 response arrives and appended to for every non-empty page.
	 */
	@Inject
	ArrayList<JctdTopicListResBean> topicLists;
	@InjectView(R.id.list)
	private NoScrollListView list;
	@InjectView(R.id.refreshScrollView)
	PullToRefreshScrollView refreshScrollView;
	private NewsCommonAdapter adapter;
	@InjectView(R.id.pager)
	private AutoScrollViewPager pager;
	private NewsPagerApdater pageAdapter;
	@InjectView(R.id.indicator)
	private CirclePageIndicator indicator;
	/**
	 * Replaced wholesale by each banner response; NewsPagerApdater reads this field directly for
	 * its page count and items.
	 */
	@Inject
	ArrayList<JctdTopicListResBean> advLists;
	/**
	 * Counts the non-empty topic pages appended since the last reset to 0; pull-up requests
	 * pageIndex+1.
	 */
	private int pageIndex = 0;

	@InjectView(R.id.adv_layout)
	private View adv_layout;

	@Override
	public void onResume() {
		super.onResume();
		// The banner auto-scrolls only while the fragment is resumed; onPause stops it.
		pager.startAutoScroll();
	}

	@Override
	public void onPause() {
		super.onPause();
		pager.stopAutoScroll();
	}

	@Override
	protected void initFirst() {
		super.initFirst();
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_news_layout, null);
	}

	@Override
	protected void initData() {
		// The adapter can outlive the view, so a recreated list view gets the existing adapter
		// back before any response arrives.
		if (adapter != null) {
			list.setAdapter(adapter);
		}
		pager.setInterval(6000 * 1000);
		pager.setCycle(true);
		pager.setSlideBorderMode(0);
		pager.setStopScrollWhenTouch(true);
		pager.setScrollDurationFactor(3);

		// Shows the refresh header during the first load; onRefreshComplete in either callback of
		// LoadTopicData hides it again.
		refreshScrollView.setRefreshing(true);
		initViewPager();
		pageIndex=0;
		showLoadingView();
		// Topic pages start at 0 here, whereas PropertyFragment starts its pages at 1.
		LoadTopicData(0);
	}

	@Override
	public void loadData() {
		super.loadData();
		initViewPager();
		pageIndex=0;
		LoadTopicData(0);
	}

	/**
	 * Requests one page of topics with content type 40 and the configured site id. The success
	 * handler keeps page 0 as a full replacement (clear, then add) and any other page as an
	 * append.
	 */
	private void LoadTopicData(final int pageNo) {
		JctdTopicListReqBean bean = new JctdTopicListReqBean();
		bean.setContentType(40);
		bean.setPageNo(pageNo);
		bean.setSiteId(ConfigUtil.getSiteId());
		HttpUtil.postBean(Constants.URL.QUERY_NEWS_LIST, bean,
				new ServerResponseHandler<JctdTopicListResBean>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							List<JctdTopicListResBean> response) {
						refreshScrollView.onRefreshComplete();
						// A page-0 reply replaces the list instead of adding duplicates after a
						// refresh.
						if (pageNo == 0) {
							pageIndex = 0;
							topicLists.clear();
						}
						// An empty or null page hides the loading view right away, because the
						// delayed hide below only runs when items arrived; the list is redrawn in
						// case page 0 emptied it.
						if(response == null || response.isEmpty()){
							hideLoadingView();
							updateListView();
							TipUtil.showShort(context, "已经没有更多数据了");
						}else{
							pageIndex++;
							topicLists.addAll(response);
							updateListView();
							// Only the first page scrolls back to the top and hides the loading
							// view, after a one-second delay; pages loaded later keep the current
							// scroll position.
							if(pageNo == 0){
								refreshScrollView.getRefreshableView().postDelayed(new Runnable() {
									@Override
									public void run() {
										ScrollView scrollView = refreshScrollView.getRefreshableView();
										scrollView.smoothScrollTo(0, 0);
										hideLoadingView();
									}
								}, 1000);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// On failure topicLists and pageIndex are left as they were, so the list
						// keeps its old rows.
						refreshScrollView.onRefreshComplete();
						hideLoadingView();
					}

				});
	}

	/**
	 * Fetches the banner adverts for the current site. A null or empty reply hides the whole
	 * banner area, and a failure leaves the previous banners in place.
	 */
	private void initViewPager() {
		JctdHeadAdvReqBean bean = new JctdHeadAdvReqBean();
		bean.setSiteId(ConfigUtil.getSiteId());
		HttpUtil.postBean(Constants.URL.QUERY_HEAD_ADV, bean,
				new ServerResponseHandler<JctdTopicListResBean>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							List<JctdTopicListResBean> response) {
						// advLists is replaced rather than filled, so the pager adapter sees the
						// new list through the field.
						advLists = (ArrayList<JctdTopicListResBean>)response;
						if(advLists == null || advLists.isEmpty()){
							adv_layout.setVisibility(View.GONE);
						}else{
							adv_layout.setVisibility(View.VISIBLE);
							updatePager();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});
	}

	private void updatePager() {
		// The first non-empty reply creates the adapter and binds the indicator. Later replies
		// only notify, and because getItemPosition returns POSITION_NONE every page is then
		// rebuilt.
		if (pageAdapter == null) {
			pageAdapter = new NewsPagerApdater();
			pager.setAdapter(pageAdapter);
			indicator.setViewPager(pager);
		} else {
			pageAdapter.notifyDataSetChanged();
		}
	}

	private void updateListView() {
		// The first call wraps topicLists in a new adapter; later calls hand the same list back to
		// the adapter and redraw it.
		if (adapter == null) {
			adapter = new NewsCommonAdapter(context, topicLists);
			list.setAdapter(adapter);
		} else {
			adapter.setItems(topicLists);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void setListener() {
		// BOTH enables pull-down (reload from page 0) and pull-up (next page), which arrive in the
		// two callbacks at the end of the class.
		refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshScrollView.setOnRefreshListener(this);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are JctdTopicListResBean items from topicLists; only the contentId is
				// passed to the detail screen.
				JctdTopicListResBean bean = (JctdTopicListResBean) parent
						.getItemAtPosition(position);
				Bundle bundle = new Bundle();
				bundle.putInt("contentId", bean.getContentId());
				openActivity(NewsDetailActivity.class, bundle);
			}
		});
	}

	/**
	 * Builds one banner page per entry of advLists, each a fresh view that opens that advert's
	 * detail when tapped.
	 */
	private class NewsPagerApdater extends PagerAdapter {
		@Override
		public int getCount() {
			return advLists.size();
		}

		// Every page is rebuilt on notifyDataSetChanged, so reloaded banners show their new items.
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = View.inflate(context, R.layout.item_adv_page, null);
			ImageView image = (ImageView) view.findViewById(R.id.image);
			TextView desc = (TextView) view.findViewById(R.id.desc);
			final JctdTopicListResBean bean = advLists.get(position);

			StringBuilder  imagePath = new StringBuilder();
			// The image URL is the title image followed by a query suffix ending in the screen
			// width, e.g. a width of 1080 gives "<titleImg>?imageView2/0/w/1080".
			imagePath.append(bean.getTitleImg()).append("?imageView2/0/w/").append(DimenUtils.getScreenSize()[0]);
			ImageLoaderHelper.displayImage(imagePath.toString(), image,ImageLoaderHelper.ImageLoadingType.MEDIUM);
			
			desc.setText(bean.getDescription());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putInt("contentId", bean.getContentId());
					openActivity(NewsDetailActivity.class, b);
				}
			});
			// The inflated view is also the key object returned, which is why isViewFromObject
			// compares by identity and destroyItem removes the object itself.
			container.addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup view, int position, Object object) {
			((ViewPager) view).removeView((View) object);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Pull-down resets paging, reloads the first topic page and also refreshes the banners.
		pageIndex=0;
		LoadTopicData(pageIndex);
		initViewPager();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Requests the page after pageIndex; a reply with no items shows the no-more-data tip and
		// leaves pageIndex unchanged.
		LoadTopicData(pageIndex+1);
	}

}
