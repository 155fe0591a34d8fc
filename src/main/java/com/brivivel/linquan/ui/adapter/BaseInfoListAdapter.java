/*
 * Adapts a list of topic beans for info lists. Row views come from a delegate set with
 * setInfoListViewDelegate unless a subclass overrides getView. setItems swaps the backing list and
 * refreshes the view, and a null list counts as empty.
 */
package com.brivivel.linquan.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brivivel.linquan.bean.JctdTopicListResBean;

import java.util.List;

/**
 * 信息列表(新闻、论坛、商户等)的适配器：每一行由 InfoListViewDelegate 生成，或由子类重写 getView
 */
public class BaseInfoListAdapter extends BaseAdapter {

	public interface InfoListViewDelegate {
		View getInfoListView(int position, View convertView, ViewGroup parent);
	}

	protected Context mContext;
	protected List<JctdTopicListResBean> mItems;
	private InfoListViewDelegate mDelegate;

	public BaseInfoListAdapter(Context context, List<JctdTopicListResBean> items) {
		mContext = context;
		mItems = items;
	}

	public void setItems(List<JctdTopicListResBean> items) {
		mItems = items;
		notifyDataSetChanged();
	}

	public void setInfoListViewDelegate(InfoListViewDelegate delegate) {
		mDelegate = delegate;
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public JctdTopicListResBean getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Needs a delegate set beforehand unless a subclass overrides getView; the delegate gets
		// the raw position and reads the items itself.
		return mDelegate.getInfoListView(position, convertView, parent);
	}
}
