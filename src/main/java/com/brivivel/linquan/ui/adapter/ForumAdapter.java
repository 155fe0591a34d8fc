/*
 * Binds forum topic beans from the base adapter's list to forum_item rows showing the origin, a
 * type tag whose text and background colour come from the content type, a shortened description,
 * relative date, comment and up counts, and a title image.
 */
package com.brivivel.linquan.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.iquanlin.R;
import com.brivivel.linquan.app.ImageLoaderHelper;
import com.brivivel.linquan.bean.JctdTopicListResBean;
import com.brivivel.linquan.common.utils.AppUtil;
import com.brivivel.linquan.common.utils.DateUtil;
import com.brivivel.linquan.common.utils.DimenUtils;

import java.util.List;

public  class ForumAdapter extends BaseInfoListAdapter {
	

	public ForumAdapter(Context mContext, List<JctdTopicListResBean> mItems) {
		super(mContext, mItems);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, and every shown field is set again below, so nothing from a previous
		// topic remains.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.forum_item, null);
		}

		TextView forum_tag = (TextView) convertView.findViewById(R.id.forum_tag);
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		TextView txt = (TextView) convertView
				.findViewById(R.id.txt);
		TextView date = (TextView) convertView.findViewById(R.id.date);
		TextView zan_num = (TextView) convertView.findViewById(R.id.zan_num);
		TextView comment_num = (TextView) convertView.findViewById(R.id.comment_num);
		TextView name = (TextView) convertView.findViewById(R.id.name);

		JctdTopicListResBean item = mItems.get(position);

		name.setText(item.getOrigin());
		forum_tag.setText(AppUtil.getContentType(item.getContentType()));
		forum_tag.setBackgroundColor(mContext.getResources().getColor(AppUtil.getBBSTagColor(item.getContentType())));
		// Descriptions longer than 30 characters are cut to 30 and get "..." appended: a
		// 45-character text shows as 33 characters, while a 30-character text is left as is. The
		// description must be non-null, because a StringBuffer cannot be built from null.
		StringBuffer content = new StringBuffer(item.getDescription());
		if(content.length()>30){
			content.setLength(30);
			content.append("...");
		}
		txt.setText(content.toString());
		date.setText(DateUtil.getFlexibleDate(item.getReleaseDate().getTime()));
		comment_num.setText(item.getComments() + "");
		zan_num.setText(item.getUps() + "");
		
		// The image URL is the title image path plus a size suffix computed from the target
		// ImageView.
		String imageUrl = item.getTitleImg()
				+ DimenUtils.getSmallImageStr(image);
		ImageLoaderHelper.displayImage(imageUrl, image);

		return convertView;
	}	
}
