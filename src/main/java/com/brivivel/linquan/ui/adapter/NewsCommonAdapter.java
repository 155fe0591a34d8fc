/*
 * Binds topic beans from the base adapter's list to news_common_item rows showing the title,
 * origin, relative date, up count and a title image, with the tag view shown only for one content
 * type.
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
import com.brivivel.linquan.common.utils.DateUtil;
import com.brivivel.linquan.common.utils.DimenUtils;

import java.util.List;

public class NewsCommonAdapter extends BaseInfoListAdapter {

	public NewsCommonAdapter(Context mContext, List<JctdTopicListResBean> mItems) {
		super(mContext, mItems);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so each shown field is set again on every call.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.news_common_item,
					null);
		}

		ImageView view = (ImageView) convertView
				.findViewById(R.id.news_common_badge);
		ImageView news_common_image = (ImageView) convertView
				.findViewById(R.id.news_common_image);
		TextView news_common_title = (TextView) convertView
				.findViewById(R.id.news_common_title);
		TextView tag = (TextView) convertView
				.findViewById(R.id.tag);
		TextView from = (TextView) convertView.findViewById(R.id.from);
		TextView date = (TextView) convertView.findViewById(R.id.date);
		TextView zan_num = (TextView) convertView.findViewById(R.id.zan_num);

		JctdTopicListResBean item = mItems.get(position);

		news_common_title.setText(item.getTitle());
		from.setText(item.getOrigin());
		date.setText(DateUtil.getFlexibleDate(item.getReleaseDate().getTime()));
		zan_num.setText(item.getUps() + "");
		// The tag is visible only when the content type equals 30 and hidden otherwise; both
		// branches are needed because a recycled row may carry the other state.
		if(item.getContentType() == 30){
			tag.setVisibility(View.VISIBLE);
		}else{
			tag.setVisibility(View.GONE);
		}
		// The image URL is the title image path plus a size suffix computed from the ImageView it
		// goes into.
		String imageUrl = item.getTitleImg()
				+ DimenUtils.getSmallImageStr(news_common_image);
		ImageLoaderHelper.displayImage(imageUrl, news_common_image);

		return convertView;
	}

}
