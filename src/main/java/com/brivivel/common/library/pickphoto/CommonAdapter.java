/*
 * Base adapter for lists whose rows all use one layout. getView obtains a recycled or newly
 * inflated ViewHolder for that layout and passes it, with the item, to the subclass's convert,
 * which fills the row. The data list is held by reference, so a caller that changes it must call
 * notifyDataSetChanged or replace it through updateData.
 */
package com.brivivel.common.library.pickphoto;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：每行由 itemLayoutId 生成，子类在 convert 中填数据
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mDatas;
	protected final int mItemLayoutId;

	public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
		this.mContext = context;
		this.mDatas = mDatas;
		this.mItemLayoutId = itemLayoutId;
	}

	public abstract void convert(int position, ViewHolder helper, T item);

	public void updateData(List<T> datas) {
		mDatas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives a count of zero, so no rows are requested.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent,
				mItemLayoutId);
		convert(position, holder, getItem(position));
		return holder.getConvertView();
	}
}
