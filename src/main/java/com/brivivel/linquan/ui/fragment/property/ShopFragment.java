/*
 * Lists shop items through the shared list fragment base, requesting content type 21 and opening
 * ShopDetailActivity with the item's contentId on tap. Each row shows title, description, like
 * count, a small image and an approval rate drawn both as text and as a progress bar.
 */
package com.brivivel.linquan.ui.fragment.property;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivivel.iquanlin.R;
import com.brivivel.linquan.app.ImageLoaderHelper;
import com.brivivel.linquan.bean.JctdTopicListResBean;
import com.brivivel.linquan.common.utils.DimenUtils;
import com.brivivel.linquan.ui.activity.detail.ShopDetailActivity;
import com.brivivel.linquan.ui.base.BaseInfoListFragment;

public class ShopFragment extends BaseInfoListFragment {



	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_refresh_list, null);
	}

	/**
	 * Content type the base class requests for shop items.
	 */
	@Override
	protected Integer getContentType() {
		return 21;
	}
	
	@Override
	protected void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
		JctdTopicListResBean bean = (JctdTopicListResBean) parent.getItemAtPosition(position);
		Bundle bundle = new Bundle();
		bundle.putInt("contentId", bean.getContentId());
		openActivity(ShopDetailActivity.class, bundle);
	}

	/**
	 * Binds row position from the base class's topicLists, reusing convertView when the list
	 * supplies one.
	 */
	@Override
	public View getInfoListView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = View.inflate(context,R.layout.shop_top_item, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView desc = (TextView) convertView.findViewById(R.id.desc);
		TextView goodRate = (TextView) convertView.findViewById(R.id.goodRate);
		TextView zan_num = (TextView) convertView.findViewById(R.id.zan_num);
		ProgressBar progressBar=(ProgressBar)convertView.findViewById(R.id.progressBar);
		
		JctdTopicListResBean item = topicLists.get(position);
		title.setText(item.getTitle());
		desc.setText(item.getDescription());
		// Rows 0, 1 and 2 get a red description; the rest are set to black so that recycled rows
		// are reset.
		if(position<=2){
			desc.setTextColor(Color.RED);
		}else{
			desc.setTextColor(Color.BLACK);
		}
		// The rate is the integer percentage of ups in ups plus downs, e.g. 3 ups and 1 down give
		// 300/4 = 75; zero ups short-circuit to 0, which also avoids dividing by zero when both
		// counts are 0.
		int rate = item.getUps()==0?0:(item.getUps()*100/(item.getUps()+item.getDowns()));
		goodRate.setText(rate+"%");
		zan_num.setText(item.getUps()+"");
		// The progress bar shows the same 0 to 100 value as the text.
		progressBar.setProgress(rate);
		
		StringBuilder imageUrl = new StringBuilder() ;
		imageUrl.append(item.getTitleImg()).append(DimenUtils.getSmallImageStr(image));
		ImageLoaderHelper.displayImage(imageUrl.toString(), image);
		
		
		return convertView;
	}
}
