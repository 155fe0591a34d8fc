/*
 * Lists property notices using the shared list fragment base, supplying content type 0 and the row
 * layout for each item. Each row shows the title, origin, a relative release date, the like count
 * and a small title image. A tag view appears only for items whose content type is 30. Tapping a
 * row opens NewsDetailActivity with the item's contentId.
 */
package com.brivivel.linquan.ui.fragment.property;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.iquanlin.R;
import com.brivivel.linquan.app.ImageLoaderHelper;
import com.brivivel.linquan.bean.JctdTopicListResBean;
import com.brivivel.linquan.common.utils.DateUtil;
import com.brivivel.linquan.common.utils.DimenUtils;
import com.brivivel.linquan.ui.activity.detail.NewsDetailActivity;
import com.brivivel.linquan.ui.base.BaseInfoListFragment;

/**
 * 物业通告
 * 
 */
public class NewsWuyeFragment extends BaseInfoListFragment {

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_refresh_list, null);
	}

	@Override
	protected void onListItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		JctdTopicListResBean bean = (JctdTopicListResBean) parent
				.getItemAtPosition(position);
		Bundle bundle = new Bundle();
		bundle.putInt("contentId", bean.getContentId());
		openActivity(NewsDetailActivity.class, bundle);
	}

	/**
	 * Content type the base class requests for this list.
	 */
	@Override
	protected Integer getContentType() {
		return 0;
	}

	/**
	 * Binds row position from the base class's topicLists, reusing convertView when the list
	 * supplies one.
	 */
	@Override
	public View getInfoListView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = View.inflate(context,R.layout.news_common_item, null);
		}
		ImageView news_common_image = (ImageView) convertView.findViewById(R.id.news_common_image);
		TextView news_common_title = (TextView) convertView.findViewById(R.id.news_common_title);
		TextView tag = (TextView)convertView.findViewById(R.id.tag);

		TextView from = (TextView) convertView.findViewById(R.id.from);
		TextView date = (TextView) convertView.findViewById(R.id.date);
		TextView zan_num = (TextView) convertView.findViewById(R.id.zan_num);
		
		JctdTopicListResBean item = topicLists.get(position);
		news_common_title.setText(item.getTitle());
		from.setText(item.getOrigin());
		// getReleaseDate must be non-null; its epoch milliseconds are turned into a relative
		// display string.
		date.setText(DateUtil.getFlexibleDate(item.getReleaseDate().getTime()));
		// Concatenating with "" makes setText take the count as text rather than as a resource id.
		zan_num.setText(item.getUps()+"");
		
		// Only content type 30 shows the tag; any other type hides it, so a recycled row never
		// keeps a stale tag.
		if(item.getContentType() == 30){
			tag.setVisibility(View.VISIBLE);
		}else{
			tag.setVisibility(View.GONE);
		}
		StringBuilder imageUrl = new StringBuilder();
		// The title image URL gets a size suffix computed from the target ImageView.
		imageUrl.append(item.getTitleImg()).append(DimenUtils.getSmallImageStr(news_common_image));
		ImageLoaderHelper.displayImage(imageUrl.toString(), news_common_image);
		return convertView;
	}
}
