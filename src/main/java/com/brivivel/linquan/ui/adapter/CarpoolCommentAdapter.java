/*
 * Shows the comments on one carpool posting and handles the actions on each row: deleting your own
 * comment, voting up, voting down and replying. The user's vote on each comment is kept through
 * ConfigUtil as 0 for none, 1 for up and 2 for down. getView colours the matching icon, and the
 * vote methods refuse a second vote. Replying puts the chosen comment into the shared input
 * field's tag and hint and opens the keyboard. Deletes and votes are posted to the carpool comment
 * endpoints together with the carpooling id given at construction.
 */
package com.brivivel.linquan.ui.adapter;

import com.brivivel.linquan.app.Constants;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.app.ImageLoaderHelper;
import com.brivivel.linquan.bean.JctdCommentBean;
import com.brivivel.linquan.bean.JctdCommonResponseBean;
import com.brivivel.linquan.bean.service.JctdCarpoolCommentOperationBean;
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.http.ServerResponseHandler;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.common.utils.DateUtil;
import com.brivivel.linquan.common.utils.DimenUtils;
import com.brivivel.linquan.common.utils.TipUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CarpoolCommentAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<JctdCommentBean> mItems;
	/**
	 * An input field owned by the hosting screen; replies are staged there rather than inside a
	 * row.
	 */
	private EditText et_comment;
	/**
	 * Sent with every delete and vote request to identify the carpool posting these comments
	 * belong to.
	 */
	private int carpoolingId;
	/**
	 * Swaps the backing list without notifying; the caller must trigger the redraw.
	 */
	public void setItems(ArrayList<JctdCommentBean> mItems) {
		this.mItems = mItems;
	}

	public CarpoolCommentAdapter(Context context,
			ArrayList<JctdCommentBean> items, EditText et_comment, int carpoolingId) {
		this.mContext = context;
		this.mItems = items;
		this.et_comment = et_comment;
		this.carpoolingId = carpoolingId;
		// The icons are loaded once here and reused for every row; the coloured versions mark the
		// user's own vote and the grey versions mark the rest.
		upImage = mContext.getResources().getDrawable(R.drawable.icon_hand_up);  
		downImage = mContext.getResources().getDrawable(R.drawable.icon_hand_down);  
		upImageGrey = mContext.getResources().getDrawable(R.drawable.icon_hand_up_grey);  
		downImageGrey = mContext.getResources().getDrawable(R.drawable.icon_hand_down_grey);  
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	Drawable upImage  ;
	Drawable downImage ; 
	Drawable upImageGrey  ;
	Drawable downImageGrey ; 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {  
			convertView = View.inflate(mContext, R.layout.comment_list_item,
					null);
		}
		final JctdCommentBean item = mItems.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView desc = (TextView) convertView.findViewById(R.id.content);
		TextView date = (TextView) convertView.findViewById(R.id.date);
		View comment_layout = convertView.findViewById(R.id.comment_layout);
		final TextView tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
		final TextView up_num = (TextView) convertView.findViewById(R.id.up_num);
		final TextView down_num = (TextView) convertView
				.findViewById(R.id.down_num);
		ImageView iv_comment = (ImageView) convertView.findViewById(R.id.comment);
		
		// Delete is offered only on comments whose user id equals the logged-in user's id.
		if(ConfigUtil.getUserId().equals(item.getUserId())){
			tv_delete.setVisibility(View.VISIBLE);
		}else{
			tv_delete.setVisibility(View.GONE);
		}
		
		tv_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteReply(item,tv_delete);
			}
		});
		
		up_num.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				upReply(up_num, item);
			}
		});

		down_num.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				downReply(down_num, item);
			}
		});

		comment_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				replyOne(item);
			}
		});

		iv_comment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				replyOne(item);
			}
		});
		// Vote state 1 colours the up icon and state 2 the down icon; with 0 both stay grey. Each
		// row sets both icons, so a recycled view never keeps a previous row's colours.
		if (ConfigUtil.hasGiveComment(item.getCommentId().intValue()) == 1) {
			up_num.setCompoundDrawablesWithIntrinsicBounds(upImage, null, null,
					null);
		} else {
			up_num.setCompoundDrawablesWithIntrinsicBounds(upImageGrey, null, null,
					null);
		}
		if (ConfigUtil.hasGiveComment(item.getCommentId().intValue()) == 2) {
			down_num.setCompoundDrawablesWithIntrinsicBounds(downImage, null, null,
					null);
		} else {
			down_num.setCompoundDrawablesWithIntrinsicBounds(downImageGrey, null, null,
					null);
		}
		name.setText(item.getUserName());
		String temp = "";
		// A comment that answers someone gets a prefix; for example, reply name "A" with text "ok"
		// is shown as "回复 A:ok".
		if (item.getReplyName() != null) {
			temp = "回复 " + item.getReplyName() + ":";
		}
		desc.setText(temp + item.getTxt());
		date.setText(DateUtil.getFlexibleDate(item.getReleaseDate().getTime()));
		up_num.setText(item.getUps() + "");
		down_num.setText(item.getDowns() + "");
		// The avatar URL is the user's image URL with a small-size suffix, computed for this
		// ImageView, appended to it.
		String imageUrl = item.getUserImg() + DimenUtils.getSmallImageStr(image);
		ImageLoaderHelper.displayImage(imageUrl, image,
				ImageLoaderHelper.ImageLoadingType.AVATAR);
		return convertView;
	}
	
	protected void deleteReply(final JctdCommentBean item,final TextView tv_delete) {
		
		JctdCarpoolCommentOperationBean bean = new JctdCarpoolCommentOperationBean();
		bean.setCommentId(item.getCommentId());
		bean.setCarpoolingId(carpoolingId);
		bean.setSiteId(ConfigUtil.getSiteId());
		bean.setUserId(ConfigUtil.getUserId());
		// The delete link is hidden before the request so it cannot be pressed twice; a failure or
		// a false status shows it again.
		tv_delete.setVisibility(View.GONE);
		HttpUtil.postBean(Constants.URL.CARPOOL_COMMENT_DELETE, bean,
				new ServerResponseHandler<JctdCommonResponseBean> () {
					public void onSuccess(int statusCode, Header[] headers,
							List<JctdCommonResponseBean> response) {
						JctdCommonResponseBean bean = response.get(0);
						if(bean.getStatus()){
							TipUtil.showShort(mContext, "删除成功");
							// Removes each entry that has the same comment id from mItems, then
							// redraws the list.
							for (int i = 0; i < mItems.size(); i++) {
								if(item.getCommentId().equals(mItems.get(i).getCommentId())){
									mItems.remove(i);
									CarpoolCommentAdapter.this.notifyDataSetChanged();
								}
							}
						}else{
							TipUtil.showShort(mContext, "删除失败");
							tv_delete.setVisibility(View.VISIBLE);
						}
					}
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						tv_delete.setVisibility(View.VISIBLE);
					}
				});
	}

	private void replyOne(final JctdCommentBean bean) {
		// The tag carries the comment being answered, and the hint names its author.
		et_comment.setHint("回复 " + bean.getUserName() + ":");
		et_comment.setTag(bean);
		et_comment.requestFocus(); // 获得焦点
		et_comment.setFocusable(true);// 设置输入框可聚集
		InputMethodManager inputManager = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput opens the keyboard when it is hidden; because the field was focused
		// first, typing goes into the reply box.
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);// 开启软键盘
	}

	private void downReply(final TextView v, final JctdCommentBean bean) {
		// Any stored vote, up or down, blocks a further vote on this comment.
		if (ConfigUtil.hasGiveComment(bean.getCommentId().intValue()) != 0) {
			TipUtil.showShort(mContext, "您已经表过态啦");
		} else {
			// The count and icon update locally at once, without waiting for the server; for
			// example, 4 downs show as 5.
			bean.setDowns(bean.getDowns() + 1);
			v.setText(bean.getDowns() + "");
			Drawable leftImage = mContext.getResources().getDrawable(
					R.drawable.icon_hand_down);
			v.setCompoundDrawablesWithIntrinsicBounds(leftImage, null, null,
					null);
			YoYo.with(Techniques.Flash).playOn(v);
			// Recording vote 2 before posting makes getView draw the coloured down icon on later
			// redraws and blocks repeat votes.
			ConfigUtil.GiveCommentAttitudeTo(bean.getCommentId(), 2);
			
			JctdCarpoolCommentOperationBean item = new JctdCarpoolCommentOperationBean();
			item.setCommentId(bean.getCommentId());
			item.setCarpoolingId(carpoolingId);
			item.setSiteId(ConfigUtil.getSiteId());
			item.setUserId(ConfigUtil.getUserId());
			// Posted with a null handler, so the response is not inspected and the local count and
			// vote stay as set.
			HttpUtil.postBean(Constants.URL.CARPOOL_COMMENT_DOWN, item, null);
		}
	}

	private void upReply(final TextView v, final JctdCommentBean bean) {
		if (ConfigUtil.hasGiveComment(bean.getCommentId().intValue()) != 0) {
			TipUtil.showShort(mContext, "您已经表过态啦");
		} else {
			// Follows the same flow as downReply, using vote state 1 and the up endpoint; for
			// example, 4 ups show as 5 immediately.
			bean.setUps(bean.getUps() + 1);
			v.setText(bean.getUps() + "");
			Drawable leftImage = mContext.getResources().getDrawable(
					R.drawable.icon_hand_up);
			v.setCompoundDrawablesWithIntrinsicBounds(leftImage, null, null,
					null); 
			YoYo.with(Techniques.Flash).playOn(v);
			ConfigUtil.GiveCommentAttitudeTo(bean.getCommentId(), 1);
			JctdCarpoolCommentOperationBean item = new JctdCarpoolCommentOperationBean();
			item.setCommentId(bean.getCommentId());
			item.setCarpoolingId(carpoolingId);
			item.setSiteId(ConfigUtil.getSiteId());
			item.setUserId(ConfigUtil.getUserId());
			// Also posted with a null handler, so the server's reply does not change the local
			// count or the stored vote.
			HttpUtil.postBean(Constants.URL.CARPOOL_COMMENT_UP, item, null);
		}
	}

	 
}
