/*
 * Shows the user's service records for one property category in a pull-to-refresh expandable list
 * where every group stays expanded. The category comes from the "property_type" argument and is
 * mapped to a server content type on each request. loadServiceData posts the query with user, site
 * and house ids and merges each page into serviceBeans. Pull-down reloads page 1, and pull-up asks
 * for the page held in pageNo.
 */
package com.brivivel.linquan.ui.fragment.property;

import com.brivivel.linquan.app.Constants;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.google.inject.Inject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.bean.JctdQueryServiceReqBean;
import com.brivivel.linquan.bean.JctdQueryServiceResBean;
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.http.ServerResponseHandler;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.common.utils.TipUtil;
import com.brivivel.linquan.ui.adapter.PropertyRecordAdapter;
import com.brivivel.linquan.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import roboguice.inject.InjectView;

/**
 * 物业相关服务
 */
public class PropertyFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ExpandableListView>{
	@InjectView(R.id.expandlist)
	private PullToRefreshExpandableListView refreshView;
	/**
	 * Shared by the adapter; cleared when a page-1 reply arrives, appended to otherwise.
	 */
	@Inject
	private ArrayList<JctdQueryServiceResBean> serviceBeans ;
	@InjectView(R.id.empty_layout)
	private View empty_layout;
	private ExpandableListView expandlistView;
	private PropertyRecordAdapter recordAdapter;
	private int mType;
	
	/**
	 * The next page to request: it is reset to 1 and then advanced once for each non-empty reply.
	 */
	private int pageNo = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.house_common_record, null);
	}
	
	/**
	 * The first call creates the adapter on serviceBeans; later calls refresh it. Both paths
	 * expand all groups again because newly added groups would otherwise start collapsed.
	 */
	private void updateListView(){
		if(recordAdapter == null){
			recordAdapter = new PropertyRecordAdapter(context, serviceBeans);
			expandlistView.setAdapter(recordAdapter);
			expandAll();
		}else{
			recordAdapter.setItems(serviceBeans);
			recordAdapter.notifyDataSetChanged();
			expandAll();
		}
	}
	
	/**
	 * Expands one group per entry, e.g. 3 records expand groups 0 to 2; it relies on the adapter's
	 * groups matching serviceBeans.
	 */
	private void expandAll() {
		int count = serviceBeans.size();
		for (int i = 0; i < count; i++) {
			expandlistView.expandGroup(i);
		}
	}
	
	@Override
	public void loadData() {
		super.loadData();
		loadServiceData(1);
	}
	
	@Override
	protected void initData() {
		// getArguments() must be set with "property_type" before the view is built, or this call
		// fails.
		mType= getArguments().getInt("property_type");
		expandlistView = refreshView.getRefreshableView();
		if(recordAdapter != null){
			expandlistView.setAdapter(recordAdapter);
		}
		showLoadingView();
		loadServiceData(1);
		// Attaches an adapter for the current list straight away; the response callback refreshes
		// it when data arrives.
		updateListView();
		// Passing null removes the default expand/collapse arrow.
		expandlistView.setGroupIndicator(null);
	}
	
	/**
	 * Builds the request for one page of records and, on success, replaces the list for page 1 or
	 * appends for later pages. Failure leaves the list and pageNo unchanged.
	 */
	public void loadServiceData(final int page){
		// map the property tab type to the server content type
		int contentType = 22;
		switch (mType) {
		case 0:
			contentType = 22;
			break;
		case 1:
			contentType = 23;
			break;
		case 2:
			contentType = 25;
			break;
		case 3:
			contentType = 24;
			break;

		default:
			break;
		}
		JctdQueryServiceReqBean bean = new JctdQueryServiceReqBean();
		bean.setContentType(contentType);
		bean.setUserId(ConfigUtil.getUserId());
		bean.setSiteId(ConfigUtil.getSiteId());
		bean.setHouseId(ConfigUtil.getHouseId());
		bean.setPageNo(page);
		HttpUtil.postBean(Constants.URL.QUERY_SERVICE_INFO, bean, new ServerResponseHandler<JctdQueryServiceResBean>(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, List<JctdQueryServiceResBean> response) {
				refreshView.onRefreshComplete();
				hideLoadingView();
				hideErrorView();
				// A page-1 reply resets paging and clears old records before the new ones are
				// added.
				if (page == 1) {
					pageNo = 1;
					serviceBeans.clear();
				}
				if(response == null || response.isEmpty()){
					TipUtil.showShort(context, "已经没有更多数据了");
					// a refresh may just have emptied the list
					updateListView();
				}else{
					// pageNo is the next page to ask for; an empty page leaves it unchanged.
					pageNo ++;
					serviceBeans.addAll(response);
					updateListView();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				hideLoadingView();
				refreshView.onRefreshComplete();
			}
		});
	}

	@Override
	protected void setListener() {
		refreshView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshView.setOnRefreshListener(this);
		// Returning true consumes group clicks, so the groups expanded by expandAll can never be
		// collapsed by the user.
		expandlistView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		loadServiceData(1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		// Requests pageNo, which after a successful load of page 1 is already 2.
		loadServiceData(this.pageNo);
	}
	
}
