/*
 * Shows a paged, pull-to-refresh list of property charges filtered by one status taken from the
 * fragment arguments. initData reads that status and starts loadNewData; pulling down repeats the
 * first-page load, and pulling up calls loadMoreData for the next page. Both requests are built
 * from the same ConfigUtil account and house values. Their callbacks write into the shared datas
 * list, then stopLoad refreshes the adapter and ends the pull animation. Tapping a row opens
 * BillDetailActivity with that charge's id and number plus the account fields.
 */
package com.brivivel.linquan.ui.fragment.property;

import com.brivivel.linquan.app.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.bean.service.JctdChargeListReqBean;
import com.brivivel.linquan.bean.service.JctdChargeListResBean;
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.http.ServerResponseHandler;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.ui.activity.detail.BillDetailActivity;
import com.brivivel.linquan.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import roboguice.inject.InjectView;

public class BillListFragment extends BaseFragment implements OnRefreshListener2<ListView>{
	@InjectView(R.id.pull_refresh_list)
	PullToRefreshListView pull_refresh_list;
	@Inject
	private ArrayList<JctdChargeListResBean> datas;
	private MyAdapter adapter;
	/**
	 * Sent as the request status, so this fragment only lists charges of the one status it was
	 * created with.
	 */
	private int mType;//1为未缴纳，4为已缴纳
	/**
	 * Last page number successfully loaded; a successful refresh resets it to 1, and only a
	 * successful load-more raises it.
	 */
	private int pageIndex = 1;

	/**
	 * Creates and attaches the adapter on the first call and afterwards only notifies it, so the
	 * ListView keeps one adapter that reads straight from datas.
	 */
	private void updateListView() {
		if (adapter == null) {
			adapter = new MyAdapter();
			pull_refresh_list.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Loads page 1 and, only on success, replaces the whole list with the response; on failure the
	 * old rows stay and only the loading view and pull state are cleared.
	 */
	void loadNewData() {
		JctdChargeListReqBean bean = new JctdChargeListReqBean();
		bean.setPageNo(1);
		bean.setPageSize(Constants.CONFIG.DEFAULT_PAGE_SIZE);
		bean.setBuilding(ConfigUtil.getBuilding());
		bean.setHouse(ConfigUtil.getHouse());
		bean.setHouseId(ConfigUtil.getHouseId());
		bean.setPassword(ConfigUtil.getUserPassword());
		bean.setSiteId(ConfigUtil.getSiteId());
		bean.setUserId(ConfigUtil.getUserId());
		bean.setTelephone(ConfigUtil.getUserPhone());
		bean.setStatus(mType);
		HttpUtil.postBean(Constants.URL.CHARGE_LIST, bean, new ServerResponseHandler<JctdChargeListResBean>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, List<JctdChargeListResBean> response) {
				datas.clear();
				datas.addAll(response);
				hideLoadingView();
				// Resetting here makes the next pull-up ask for page 2, whatever page had been
				// reached before the refresh.
				pageIndex = 1;
				stopLoad();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				hideLoadingView();
				stopLoad();
			}
		});
	}

	void loadMoreData() {
		JctdChargeListReqBean bean = new JctdChargeListReqBean();
		// Asks for the page after the last one loaded: with pageIndex 1 this requests page 2, and
		// pageIndex becomes 2 only when that succeeds, so a failed load-more is retried with the
		// same page number.
		bean.setPageNo(pageIndex + 1);
		bean.setPageSize(Constants.CONFIG.DEFAULT_PAGE_SIZE);
		bean.setBuilding(ConfigUtil.getBuilding());
		bean.setHouse(ConfigUtil.getHouse());
		bean.setHouseId(ConfigUtil.getHouseId());
		bean.setPassword(ConfigUtil.getUserPassword());
		bean.setSiteId(ConfigUtil.getSiteId());
		bean.setUserId(ConfigUtil.getUserId());
		bean.setTelephone(ConfigUtil.getUserPhone());
		bean.setStatus(mType);
		HttpUtil.postBean(Constants.URL.CHARGE_LIST, bean, new ServerResponseHandler<JctdChargeListResBean>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, List<JctdChargeListResBean> response) {
				// New rows are appended after the existing ones, so earlier pages stay in place.
				datas.addAll(response);
				pageIndex++;
				stopLoad();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				stopLoad();
			}
		});
	}

	/**
	 * Called from every callback so the list is redrawn and the pull-to-refresh header or footer
	 * is released even when the request failed.
	 */
	void stopLoad() {
		updateListView();
		pull_refresh_list.onRefreshComplete();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadNewData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMoreData();
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_refresh_list, null);
	}

	@Override
	protected void initData() {
		showLoadingView();
		// 视图重建时重新绑定已有的adapter
		if (adapter != null) {
			pull_refresh_list.setAdapter(adapter);
		}
		// BOTH enables pulling down for onPullDownToRefresh and pulling up for onPullUpToRefresh.
		pull_refresh_list.setMode(Mode.BOTH);
		pull_refresh_list.setOnRefreshListener(this);
		pull_refresh_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, BillDetailActivity.class);
				// The click position is treated as one ahead of the datas index: tapping the first
				// bill gives position 1 and reads datas.get(0).
				intent.putExtra("chargeId", datas.get(position - 1).getChargeId());
				intent.putExtra("number", datas.get(position - 1).getNumber());
				intent.putExtra("telephone", ConfigUtil.getUserPhone());
				intent.putExtra("userId", ConfigUtil.getUserId());
				intent.putExtra("building", ConfigUtil.getBuilding());
				intent.putExtra("house", ConfigUtil.getHouse());
				intent.putExtra("siteId", ConfigUtil.getSiteId());
				intent.putExtra("houseId", ConfigUtil.getHouseId());
				startActivity(intent);
			}
		});
		Bundle bundle = getArguments();
		// The fragment must be given arguments holding an Integer under "type"; mType is read
		// before loadNewData because the first request sends it as its status.
		mType = (Integer) bundle.get("type");
		loadNewData();
	}

	@Override
	protected void setListener() {
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.bill_list_item, null);
			}
			TextView year = (TextView) convertView.findViewById(R.id.year);
			TextView month = (TextView) convertView.findViewById(R.id.month);
			TextView bill_status = (TextView) convertView.findViewById(R.id.bill_status);
			TextView bill_subject = (TextView) convertView.findViewById(R.id.bill_subject);
			TextView bill_fee = (TextView) convertView.findViewById(R.id.bill_fee);
			JctdChargeListResBean bean = datas.get(position);
			// Only statuses 4 and 1 set the label and its colour; any other value leaves the label
			// as the view already had it.
			if (bean.getStatus()==4) {
				bill_status.setTextColor(getResources().getColor(R.color.green_complete));
				bill_status.setText("已缴纳");
			} else if (bean.getStatus()==1) {
				bill_status.setTextColor(getResources().getColor(R.color.red));
				bill_status.setText("未缴纳");
			}
			year.setText(" / " + bean.getYear());
			// Pads single-digit months to two characters, e.g. 3 shows as "03" while 12 shows as
			// "12".
			if (bean.getMonth() < 10) {
				month.setText("0" + bean.getMonth());
			} else {
				month.setText("" + bean.getMonth());
			}
			bill_subject.setText(bean.getSubject());
			bill_fee.setText("￥" + bean.getFee());
			return convertView;
		}

	}

}
