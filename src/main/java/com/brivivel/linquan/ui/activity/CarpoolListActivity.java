/*
 * Lists carpool posts for the current site and house in a pull-to-refresh list that works in both
 * directions. initData and pulling down call loadNewData, which requests page 1 and replaces
 * topicLists; pulling up calls loadMoreData, which requests pageIndex + 1 and appends to it.
 * pageIndex counts the pages already loaded and changes only in the success callbacks.
 * updateListView builds the adapter on the first data and afterwards hands it the same list again.
 * Tapping a row opens the detail screen, and add opens the screen for writing a new post.
 */
package com.brivivel.linquan.ui.activity;

import com.brivivel.linquan.app.Constants;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.inject.Inject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivivel.common.library.pickphoto.CommonAdapter;
import com.brivivel.common.library.pickphoto.ViewHolder;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.app.ImageLoaderHelper;
import com.brivivel.linquan.bean.service.JctdCarpoolListReqBean;
import com.brivivel.linquan.bean.service.JctdCarpoolListResBean;
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.http.ServerResponseHandler;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.common.utils.TipUtil;
import com.brivivel.linquan.ui.activity.detail.CarpoolDetailActivity;
import com.brivivel.linquan.ui.activity.record.CarpoolWriteActivity;
import com.brivivel.linquan.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.carpool_list)
public class CarpoolListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Number of the last page loaded: a successful refresh resets it to 1 and each non-empty
	 * load-more page adds 1.
	 */
	private int pageIndex = 1;
	@InjectView(R.id.pull_refresh_list) private PullToRefreshListView pull_refresh_list;
	/**
	 * This same list object is passed to the adapter's constructor and later to updateData.
	 */
	@Inject
	protected ArrayList<JctdCarpoolListResBean> topicLists;
	private CarpoolAdapter adapter;
	
	@Override
	protected void initData() {
		// The adapter exists only if an earlier load already built it; on first creation it is
		// null and updateListView creates it.
		if(adapter != null){
			pull_refresh_list.setAdapter(adapter);
		}
		// Both callbacks of loadNewData hide this loading view again.
		showLoadingView();
		loadNewData();
	}

	public void add(View v){
		Intent intent = new Intent(this,CarpoolWriteActivity.class);
		startActivity(intent);
	}
	
	protected void loadNewData() {
		JctdCarpoolListReqBean carpoolList = new JctdCarpoolListReqBean();
		// A refresh always starts over at page 1, so after three pages were loaded, a pull down
		// leaves just one page of items.
		carpoolList.setPageNo(1);
		carpoolList.setSiteId(ConfigUtil.getSiteId());
		carpoolList.setHouseId(ConfigUtil.getHouseId());
		carpoolList.setPageSize(Constants.CONFIG.DEFAULT_PAGE_SIZE);
		carpoolList.setUserId(ConfigUtil.getUserId());
		
		HttpUtil.postBean(Constants.URL.CARPOOL_LIST, carpoolList, new ServerResponseHandler<JctdCarpoolListResBean>(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					List<JctdCarpoolListResBean> response) {
				hideLoadingView();
				pull_refresh_list.onRefreshComplete();
				
				// Resetting here makes the next load-more ask for page 2.
				pageIndex = 1;
				// Clearing before adding replaces the old pages instead of appending the first
				// page after them.
				topicLists.clear();
				topicLists.addAll(response);
				
				updateListView();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				hideLoadingView();
				pull_refresh_list.onRefreshComplete();
			}
		});
	}
	
	protected void loadMoreData() {
		JctdCarpoolListReqBean carpoolList = new JctdCarpoolListReqBean();
		// With pageIndex 1 this asks for page 2; a non-empty reply raises pageIndex to 2, so the
		// next pull up asks for page 3.
		carpoolList.setPageNo(pageIndex+1);
		carpoolList.setSiteId(ConfigUtil.getSiteId());
		carpoolList.setHouseId(ConfigUtil.getHouseId());
		carpoolList.setPageSize(Constants.CONFIG.DEFAULT_PAGE_SIZE);
		carpoolList.setUserId(ConfigUtil.getUserId());
		
		HttpUtil.postBean(Constants.URL.CARPOOL_LIST, carpoolList, new ServerResponseHandler<JctdCarpoolListResBean>(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					List<JctdCarpoolListResBean> response) {
				hideLoadingView();
				pull_refresh_list.onRefreshComplete();
				
				// A null or empty page ends paging and leaves pageIndex unchanged, so the next pull
				// asks for the same page again.
				if (response == null || response.isEmpty()) {
					TipUtil.showShort(context, "已经没有更多数据了");
					return;
				}

				pageIndex++;
				topicLists.addAll(response);
				updateListView();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// A failed load-more leaves pageIndex unchanged, so the next pull up retries the
				// same page.
				pull_refresh_list.onRefreshComplete();
			}
		});
	}
	
	protected void updateListView() {
		if(adapter == null){
			// Built lazily on the first successful load, with the shared topicLists as its data.
			adapter = new CarpoolAdapter(context,topicLists,R.layout.carpool_list_item);
			pull_refresh_list.setAdapter(adapter);
		}else{
			// Later loads pass the same list back to the adapter after it was cleared or appended.
			adapter.updateData(topicLists);
		}
	}
	
	@Override
	protected void setListener() {
		// BOTH enables pulling down and pulling up, which call onPullDownToRefresh and
		// onPullUpToRefresh below.
		pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
		pull_refresh_list.setOnRefreshListener(this);
		pull_refresh_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(context,CarpoolDetailActivity.class);
				// the list's first row is the pull-to-refresh header
				intent.putExtra("carpoolingId", topicLists.get(position-1).getCarpoolingId());
				startActivity(intent);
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
	
	private class CarpoolAdapter extends
			CommonAdapter<JctdCarpoolListResBean> {

		public CarpoolAdapter(Context context, List<JctdCarpoolListResBean> mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(int position, ViewHolder helper,
				JctdCarpoolListResBean item) {

			ImageLoaderHelper.displayImage(item.getCarpoolImg(), (ImageView)helper.getView(R.id.image), ImageLoaderHelper.ImageLoadingType.MEDIUM);
			helper.setText(R.id.start_point, item.getStartPoint());
			helper.setText(R.id.end_point, item.getEndPoint());
			// The start time is shown wrapped in parentheses.
			helper.setText(R.id.start_time,"("+ item.getStartTime()+")");
			// Concatenating with an empty string turns the comment and up counts into text.
			helper.setText(R.id.comment_num, ""+item.getComments());
			helper.setText(R.id.zan_num, ""+item.getUps());
			// Carpool mode 1 shows the first label; any other value, including 0, shows the
			// second.
			if(item.getCarpoolMode() == 1){
				helper.setText(R.id.carpool_mode, "我要找人");
			}else{
				helper.setText(R.id.carpool_mode, "我要找车");
			}
		}

	}
}
