/*
 * Lists forum topics through BaseInfoListFragment, supplying the row layout, the content type and
 * the click handling. The write button opens BBSWriteActivity only for a logged-in user and
 * otherwise shows the login tip dialog; a successful write result reloads the list from the start.
 * Tapping a topic opens BBSDetailActivity for a result. When that result carries a positive
 * "delete_id", the matching topic is removed from topicLists locally without a reload.
 */
package com.brivivel.linquan.ui.fragment.property;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.iquanlin.R;
import com.brivivel.linquan.app.ImageLoaderHelper;
import com.brivivel.linquan.bean.JctdTopicListResBean;
import com.brivivel.linquan.common.utils.AppUtil;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.common.utils.DateUtil;
import com.brivivel.linquan.common.utils.DialogUtils;
import com.brivivel.linquan.common.utils.DimenUtils;
import com.brivivel.linquan.ui.activity.detail.BBSDetailActivity;
import com.brivivel.linquan.ui.activity.record.BBSWriteActivity;
import com.brivivel.linquan.ui.base.BaseInfoListFragment;

import roboguice.inject.InjectView;

/**
 * 论坛Fragment
 * 
 */
public class ForumFragment extends BaseInfoListFragment {
	/**
	 * Request codes for the write screen and the detail screen; onActivityResult tells the two
	 * returns apart by them.
	 */
	public static final int REQUEST_CODE_WRITE = 1;
	public static final int REQUEST_CODE_DELETE = 2;
	@InjectView(R.id.write)
	private ImageView iv_write;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.forum_fragment, null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as backing out of either screen, change nothing.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_WRITE:
				showLoadingView();
				loadNewData();
				break;
			case REQUEST_CODE_DELETE:
				if (data != null) {
					// -1 is the fallback when the extra is absent, and the positive check below
					// then skips the removal.
					int contentId = data.getIntExtra("delete_id", -1);
					if (contentId > 0) {
						for (int i = 0; i < topicLists.size(); i++) {
							if (contentId == topicLists.get(i).getContentId()) {
								// Only the first matching topic is removed and the loop stops at
								// once, so removing from the list while looping never skips an
								// index.
								topicLists.remove(i);
								updateListView();
								break;
							}
						}
					}
				}
				break;
			}
		}
	}

	@Override
	protected void setListener() {
		// The base listeners are set first so the list's own handling stays in place alongside the
		// write button.
		super.setListener();
		iv_write.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ConfigUtil.isLoginSuccess()) {
					showLoginTipDialog();
				} else {
					Intent intent = new Intent(context, BBSWriteActivity.class);
					startActivityForResult(intent, REQUEST_CODE_WRITE);
				}
			}

		});
	}

	protected void showLoginTipDialog() {
		DialogUtils.showLoginTipDialog(getActivity());
	}

	@Override
	protected void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item comes from parent.getItemAtPosition rather than topicLists, so the adapter view
		// itself resolves the position.
		JctdTopicListResBean bean = (JctdTopicListResBean) parent.getItemAtPosition(position);
		Intent intent = new Intent(context, BBSDetailActivity.class);
		intent.putExtra("contentId", bean.getContentId());
		startActivityForResult(intent, REQUEST_CODE_DELETE);
	}

	@Override
	protected Integer getContentType() {
		return 10;
	}

	@Override
	public View getInfoListView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.forum_item, null);
		}
		TextView forum_tag = (TextView) convertView.findViewById(R.id.forum_tag);
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		TextView txt = (TextView) convertView.findViewById(R.id.txt);
		TextView date = (TextView) convertView.findViewById(R.id.date);
		TextView zan_num = (TextView) convertView.findViewById(R.id.zan_num);
		TextView comment_num = (TextView) convertView.findViewById(R.id.comment_num);
		TextView name = (TextView) convertView.findViewById(R.id.name);

		JctdTopicListResBean item = topicLists.get(position);
		// 业主名字
		name.setText(item.getUserName());
		// 分类标签
		forum_tag.setText(AppUtil.getContentType(item.getContentType()));
		// 分类标签背景色
		forum_tag.setBackgroundColor(context.getResources().getColor(
				AppUtil.getBBSTagColor(item.getContentType())));
		// 标题
		StringBuffer content = new StringBuffer(item.getDescription());
		// Longer descriptions are cut to 30 characters plus "...": a 45-character text shows as
		// its first 30 characters and an ellipsis, while one of exactly 30 is shown whole.
		if (content.length() > 30) {
			content.setLength(30);
			content.append("...");
		}
		txt.setText(content.toString());
		// 日期
		date.setText(DateUtil.getFlexibleDate(item.getReleaseDate().getTime()));
		// 评论数
		comment_num.setText("" + item.getComments());
		// 点赞数
		zan_num.setText("" + item.getUps());
		// 图片
		String imageUrl = item.getTitleImg() + DimenUtils.getSmallImageStr(image);
		// Loads the title image URL joined with the size suffix that DimenUtils derives from this
		// ImageView.
		ImageLoaderHelper.displayImage(imageUrl, image);
		return convertView;
	}

}
