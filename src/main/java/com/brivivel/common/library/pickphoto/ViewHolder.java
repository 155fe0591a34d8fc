/*
 * Row wrapper for CommonAdapter. get() inflates a new row and stores the holder as its tag when
 * there is nothing to recycle; otherwise it returns the tag of the recycled row. Child views are
 * looked up by id once and kept in a SparseArray.
 */
package com.brivivel.common.library.pickphoto;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * CommonAdapter 的行：缓存行内的子 View，行的根 View 以它为 tag
 */
public class ViewHolder {

	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		convertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView,
			ViewGroup parent, int layoutId) {
		// A recycled row must have been created by this class, since its tag is cast back without
		// a check.
		return convertView == null ? new ViewHolder(context, parent, layoutId)
				: (ViewHolder) convertView.getTag();
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			// Only the first lookup per id searches the row. The cast to T is unchecked, so a
			// wrong type fails where the caller assigns the result.
			views.put(viewId, view);
		}
		return (T) view;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public View getConvertView() {
		return convertView;
	}
}
