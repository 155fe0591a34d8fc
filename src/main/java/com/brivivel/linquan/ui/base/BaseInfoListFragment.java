/*
 * Fragment form of the paged, pull-to-refresh topic list, with the content type supplied by the
 * subclass. initData shows the loading view and requests page 1. Pulling down reloads page 1 into
 * topicLists, and pulling up requests the page after pageIndex and appends it. The adapter is
 * built on the first successful load and only updated after that, and item taps are forwarded to
 * onListItemClick.
 */
package com.brivivel.linquan.ui.base;

import com.brivivel.linquan.app.Constants;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.inject.Inject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.bean.JctdTopicListReqBean;
import com.brivivel.linquan.bean.JctdTopicListResBean;
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.http.ServerResponseHandler;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.common.utils.TipUtil;
import com.brivivel.linquan.ui.adapter.BaseInfoListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import roboguice.inject.InjectView;

public abstract class BaseInfoListFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, BaseInfoListAdapter.InfoListViewDelegate {

	private @InjectView(R.id.pull_refresh_list) PullToRefreshListView pull_refresh_list;

	protected @Inject ArrayList<JctdTopicListResBean> topicLists;
	/**
	 * Holds the last page loaded successfully; loadNewData resets it to 1, and loadMoreData raises
	 * it only when a page returns items.
	 */
	private int pageIndex = 1; // 当前请求列表的页号

	private BaseInfoListAdapter adapter;

	// region 初始化
	@Override
	protected void initData() {
		// On the first run the adapter is null; later runs on the same instance reattach the
		// existing adapter before reloading.
		if (adapter != null) { // 如果 "适配器" 和 "数据集" 都存在， 则直接填充 列表
			pull_refresh_list.setAdapter(adapter);
		}
		showLoadingView();
		loadNewData();
	}

	// endregion

	// region 与服务器的数据交互

	/**
	 * 请求 全新 的列表数据, 并 更新界面
	 */
	protected void loadNewData() {
		JctdTopicListReqBean reqBean = new JctdTopicListReqBean();
		reqBean.setContentType(getContentType());
		// A fresh load always asks for page 1, whatever pageIndex holds.
		reqBean.setPageNo(1);
		reqBean.setSiteId(ConfigUtil.getSiteId());
		HttpUtil.postBean(Constants.URL.QUERY_TOPIC_LIST, reqBean,
				new ServerResponseHandler<JctdTopicListResBean>() {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers,
							List<JctdTopicListResBean> response) {
						hideLoadingView();
						pull_refresh_list.onRefreshComplete();
						pageIndex = 1;
						// The same list object is cleared and refilled, so the adapter keeps a
						// valid reference.
						topicLists.clear();
						topicLists.addAll(response);
						updateListView();
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers,
							String responseString,
							Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// The pull-to-refresh state is still completed after a failure, so the
						// list can be pulled again.
						hideLoadingView(); // 虽然有失败提示语,但是还要隐藏圈圈.因为点击界面
											// 会再次刷新列表数据
											// 此时而且加loading 图片
						pull_refresh_list.onRefreshComplete();
					}
				});
	}

	/**
	 * 加载 更多 列表数据, 并 更新界面
	 */
	protected void loadMoreData() {
		JctdTopicListReqBean reqBean = new JctdTopicListReqBean();
		reqBean.setContentType(getContentType());
		// For example, when pageIndex is 2, page 3 is requested, and pageIndex becomes 3 only
		// after a non-empty reply.
		reqBean.setPageNo(pageIndex + 1);
		reqBean.setSiteId(ConfigUtil.getSiteId());
		HttpUtil.postBean(Constants.URL.QUERY_TOPIC_LIST, reqBean,
				new ServerResponseHandler<JctdTopicListResBean>() {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers,
							List<JctdTopicListResBean> response) {
						hideLoadingView();
						pull_refresh_list.onRefreshComplete();
						// A null or empty page keeps pageIndex, so the next pull-up retries the
						// same page number.
						if (response == null || response.isEmpty()) {
							TipUtil.showShort(context, "已经没有更多数据了");
						} else {
							pageIndex++;
							topicLists.addAll(response);
							updateListView();
						}
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers,
							String responseString,
							Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// A failed load-more changes neither pageIndex nor topicLists.
						pull_refresh_list.onRefreshComplete();
					}
				});
	}

	/**
	 * The first call builds the adapter and sets this fragment as its delegate; later calls pass
	 * the list again and refresh.
	 */
	protected void updateListView() {
		if (adapter == null) {
			adapter = new BaseInfoListAdapter(context, topicLists);
			adapter.setInfoListViewDelegate(this);
			pull_refresh_list.setAdapter(adapter);
		} else {
			adapter.setItems(topicLists);
			adapter.notifyDataSetChanged();
		}
	}

	// endregion

	// region listener
	@Override
	protected void setListener() {
		// BOTH turns on pull-down, which triggers loadNewData, and pull-up, which triggers
		// loadMoreData.
		pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
		pull_refresh_list.setOnRefreshListener(this);
		pull_refresh_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view,
					int position,
					long id) {
				// The list's own position and id are passed unchanged to the subclass.
				BaseInfoListFragment.this.onListItemClick(parent, view,
						position, id);
			}

		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadNewData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMoreData();
	}

	// endregion

	// region abstract
	/**
	 * 需要 子类 提供 该列表对应的帖子类型
	 * 
	 * @return 帖子类型id
	 */
	protected abstract Integer getContentType();

	protected abstract void onListItemClick(AdapterView<?> parent,
			View view,
			int position,
			long id);

	// endregion

}
