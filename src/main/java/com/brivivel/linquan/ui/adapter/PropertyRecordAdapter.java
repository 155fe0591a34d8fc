/*
 * Feeds an expandable list in which each group is one record bean (text and date) and its children
 * are that record's comment beans. A record without comments still gets one child row, which
 * getChildView turns into a no-data hint. The first child of the first group is drawn in the app's
 * main colour and every other child in DEFAULT_TXT_COLOR. Both group and child views keep holder
 * objects in the view tag to skip repeated lookups.
 */
package com.brivivel.linquan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.brivivel.iquanlin.R;
import com.brivivel.linquan.bean.JctdCommentBean;
import com.brivivel.linquan.bean.JctdQueryServiceResBean;
import com.brivivel.linquan.common.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class PropertyRecordAdapter extends BaseExpandableListAdapter {

	/**
	 * Opaque ARGB colour used for every child row except the first child of the first group.
	 */
	public static final int DEFAULT_TXT_COLOR = 0xff999999;

	private Context context;

	private LayoutInflater inflater;

	/**
	 * The caller's list, held by reference; setItems swaps it without notifying, so the caller
	 * must refresh the list view itself.
	 */
	private ArrayList<JctdQueryServiceResBean> oneList; // 每个组中的内容
	/**
	 * The main colour is resolved once from resources so that binding does not look it up for each
	 * row.
	 */
	private int mainColor;

	public PropertyRecordAdapter(Context context, ArrayList<JctdQueryServiceResBean> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		oneList = list;
		mainColor = context.getResources().getColor(R.color.main_color);
	}

	@Override
	public int getGroupCount() {
		return oneList.size();
	}

	/**
	 * A null or empty comment list counts as one child so that the group expands to a placeholder
	 * row: 3 comments give 3 children, 0 comments give 1.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		List<JctdCommentBean> childs = oneList.get(groupPosition).getCommentList();
		if(childs == null || childs.isEmpty()){
			return 1;
		}else{
			return childs.size();
		}
	}

	@Override
	public JctdQueryServiceResBean getGroup(int groupPosition) {
		return oneList.get(groupPosition);
	}

	/**
	 * Reads the comment list directly, so it is valid only for groups that have comments; on the
	 * placeholder child of an empty group it throws.
	 */
	@Override
	public JctdCommentBean getChild(int groupPosition, int childPosition) {
		return oneList.get(groupPosition).getCommentList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Ids are plain positions and hasStableIds returns false, so ids shift whenever the data
	 * moves.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		GroupViewHolder holder;
		// A recycled view brings its holder from the tag, while a new view is inflated and its
		// holder filled; the holder is stored in the tag after binding.
		if (convertView != null) {
			holder = (GroupViewHolder) convertView.getTag();
		} else {
			holder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.property_record_expand_item, null);
			holder.groupName = (TextView) convertView.findViewById(R.id.tv_record_name);
			holder.recordTime = (TextView) convertView.findViewById(R.id.tv_record_time);
			holder.group_tiao =  convertView.findViewById(R.id.group_tiao);
		}
		String txt = oneList.get(groupPosition).getTxt();
		String date = DateUtil.getFlexibleDate(oneList.get(groupPosition).getReleaseDate());
		holder.recordTime.setText(date);
		holder.groupName.setText(txt);
		convertView.setTag(holder);
		
		return convertView;
	}

	private class GroupViewHolder {
		TextView groupName;
		TextView recordTime;
		public View group_tiao;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		List<JctdCommentBean> commentBeans = oneList.get(groupPosition).getCommentList();

		ChildViewHolder viewHolder;
		if (convertView != null) {
			viewHolder = (ChildViewHolder) convertView.getTag();
		} else {
			viewHolder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.property_record_child_item, null);
			viewHolder.recordText = (TextView) convertView.findViewById(R.id.tv_record_txt);
			viewHolder.recordTime = (TextView) convertView.findViewById(R.id.tv_record_time);
			viewHolder.tiao = convertView.findViewById(R.id.tiao);
			viewHolder.noDataHint = (TextView) convertView.findViewById(R.id.tv_no_data_hint);
		}
		// An empty group shows only the hint; otherwise the text and time are shown and the hint
		// is hidden.
		if (commentBeans == null || commentBeans.isEmpty()) {
			viewHolder.recordText.setVisibility(View.GONE);
			viewHolder.recordTime.setVisibility(View.GONE);
			viewHolder.noDataHint.setVisibility(View.VISIBLE);
		} else {
			// recycled views may still be in the "no data" state
			viewHolder.recordText.setVisibility(View.VISIBLE);
			viewHolder.recordTime.setVisibility(View.VISIBLE);
			viewHolder.noDataHint.setVisibility(View.GONE);
			// Only child 0 of group 0 gets the main colour, and every other row is reset to the
			// default because a recycled view may have been that first row. Example: child 0 of
			// group 1 is drawn in the default colour.
			if(groupPosition == 0 && childPosition == 0){
				viewHolder.recordText.setTextColor(mainColor);
				viewHolder.recordTime.setTextColor(mainColor);
			}else{
				viewHolder.recordText.setTextColor(DEFAULT_TXT_COLOR);
				viewHolder.recordTime.setTextColor(DEFAULT_TXT_COLOR);
			}
			JctdCommentBean bean = commentBeans.get(childPosition);
			viewHolder.recordText.setText(bean.getTxt());
			viewHolder.recordTime.setText(DateUtil.getFlexibleDate(bean.getReleaseDate().getTime()));
		}

		convertView.setTag(viewHolder);
		return convertView;
	}

	private class ChildViewHolder {
		public View tiao;
		public TextView recordTime;
		public TextView noDataHint;
		public TextView recordText;
	}

	/**
	 * Returning false marks every child row as not selectable.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	public void setItems(ArrayList<JctdQueryServiceResBean> items) {
		oneList = items;
	}

}
