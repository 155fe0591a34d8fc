/*
 * Binds a list of comment beans to rows that show the author, avatar, text with an optional reply
 * prefix, relative date and up/down counts, and handles taps on those rows. getView wires each
 * row's delete, vote and reply controls to the bean it shows. deleteReply, upReply and downReply
 * build request beans from the stored content id plus the site and user ids from ConfigUtil, then
 * post them through HttpUtil. The vote state per comment lives in ConfigUtil (1 up, 2 down, 0
 * none); it is read when icons are drawn and written when a vote is cast, so only one vote per
 * comment is recorded locally. Replying puts the target comment on the shared EditText's tag and
 * brings up the keyboard.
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
import com.brivivel.linquan.bean.JctdCommentDeleteBean;
import com.brivivel.linquan.bean.JctdCommentUpDownBean;
import com.brivivel.linquan.bean.JctdCommonResponseBean;
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.http.ServerResponseHandler;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.common.utils.DateUtil;
import com.brivivel.linquan.common.utils.DimenUtils;
import com.brivivel.linquan.common.utils.TipUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CommentAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The caller's list, held by reference rather than copied; deleteReply removes from it
	 * directly, so the caller's list shrinks too.
	 */
	private ArrayList<JctdCommentBean> mItems;
	/**
	 * Shared input field outside the list; the reply action of every row writes its hint and tag.
	 */
	private EditText et_comment;
	/**
	 * Id of the content these comments belong to, copied into every delete and vote request.
	 */
	private int contentId;

	/**
	 * Swaps the backing list without notifying; call notifyDataSetChanged afterwards to redraw.
	 */
	public void setItems(ArrayList<JctdCommentBean> items) {
		mItems = items;
	}

	public CommentAdapter(Context context, ArrayList<JctdCommentBean> items,
			EditText et_comment,int contentId) {
		super();
		this.mContext = context;
		this.mItems = items;
		this.et_comment = et_comment;
		this.contentId = contentId;
		// The four hand icons are loaded once here and reused by getView to show vote state: the
		// coloured pair marks the chosen attitude and the grey pair marks the rest.
		upImage = mContext.getResources().getDrawable(R.drawable.icon_hand_up);
		downImage = mContext.getResources().getDrawable(
				R.drawable.icon_hand_down);
		upImageGrey = mContext.getResources().getDrawable(
				R.drawable.icon_hand_up_grey);
		downImageGrey = mContext.getResources().getDrawable(
				R.drawable.icon_hand_down_grey);
	}

	Drawable upImage;
	Drawable downImage;
	Drawable upImageGrey;
	Drawable downImageGrey;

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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every view state below (visibility, icons, listeners) is set on
		// each call; otherwise a reused row would keep the previous comment's state.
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
		
		// The delete control is shown only on comments whose author id equals the signed-in user
		// id; a null author id hides it.
		if(item.getUserId() != null && item.getUserId().equals(ConfigUtil.getUserId())){
			tv_delete.setVisibility(View.VISIBLE);
		}else{
			tv_delete.setVisibility(View.GONE);
		}

		// Listeners are replaced on every bind so each one captures the current item and views,
		// and a recycled row then acts on the comment it now shows.
		tv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteReply(item, tv_delete);
			}

		});

		up_num.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				upReply(up_num,item);
			}
		});

		down_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downReply(down_num,item);
			}
		});

		comment_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				replyOne(item);
			}
		});

		iv_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				replyOne(item);
			}
		});

		// The stored attitude decides the icons: 1 lights the up icon, 2 lights the down icon, and
		// any other value, such as 0 when no vote exists, leaves both grey.
		int attitude = ConfigUtil.hasGiveComment(item.getCommentId());
		if (attitude == 1) {
			up_num.setCompoundDrawablesWithIntrinsicBounds(
					upImage, null, null, null);
		} else {
			up_num.setCompoundDrawablesWithIntrinsicBounds(
					upImageGrey, null, null, null);
		}

		if (attitude == 2) {
			down_num.setCompoundDrawablesWithIntrinsicBounds(
					downImage, null, null, null);
		} else {
			down_num.setCompoundDrawablesWithIntrinsicBounds(
					downImageGrey, null, null, null);
		}

		name.setText(item.getUserName());
		String temp = "";
		// A reply gets a prefix with the replied-to user's name before the text; with no reply
		// name the text is shown alone.
		if(item.getReplyName() != null){
			temp = "回复 "+item.getReplyName()+":";
		}
		desc.setText(temp + item.getTxt());
		date.setText(DateUtil.getFlexibleDate(item.getReleaseDate().getTime()));

		up_num.setText(item.getUps() + "");
		down_num.setText(item.getDowns() + "");

		// The avatar URL is the user image path plus a size suffix computed from the ImageView,
		// loaded with the avatar loading type.
		String imageUrl = item.getUserImg()
				+ DimenUtils.getSmallImageStr(image);
		ImageLoaderHelper.displayImage(imageUrl, image,
				ImageLoaderHelper.ImageLoadingType.AVATAR);

		return convertView;
	}

	/**
	 * Deletes one comment on the server. The delete control is hidden before the request so it
	 * cannot be tapped again while the request is in flight; it is shown again if the server
	 * reports a false status or the request fails. On success the matching comment is removed from
	 * the list and the list is redrawn.
	 */
	protected void deleteReply(final JctdCommentBean item, final TextView tv_delete) {
		
		JctdCommentDeleteBean bean = new JctdCommentDeleteBean();
		bean.setCommentId(item.getCommentId());
		bean.setContentId(contentId);
		bean.setSiteId(ConfigUtil.getSiteId());
		bean.setUserId(ConfigUtil.getUserId());
		tv_delete.setVisibility(View.GONE);
		HttpUtil.postBean(Constants.URL.COMMENT_DELETE, bean,
				new ServerResponseHandler<JctdCommonResponseBean>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							List<JctdCommonResponseBean> response) {
						// Only the first response bean is read, so the response list must hold at
						// least one element.
						JctdCommonResponseBean bean = response.get(0);
						if(bean.getStatus()){
							TipUtil.showShort(mContext, "删除成功");
							// After a removal the loop keeps going without stepping back, so the
							// element that moved into index i is not checked. Comment ids are
							// compared by value.
							for (int i=0;i<mItems.size();i++) {
								if(item.getCommentId().equals(mItems.get(i).getCommentId())){
									mItems.remove(i);
									notifyDataSetChanged();
								}
								
							}
						}else{
							TipUtil.showShort(mContext, "删除失败");
							tv_delete.setVisibility(View.VISIBLE);
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						tv_delete.setVisibility(View.VISIBLE);
					}

				});
	}

	/**
	 * Prepares the shared input for a reply: the hint names the comment's author, the bean becomes
	 * the field's tag, focus moves to the field and the soft keyboard is toggled.
	 */
	private void replyOne(final JctdCommentBean bean) {
		et_comment.setHint("回复 "
				+ bean.getUserName() + ":");
		et_comment.setTag(bean);
		et_comment.requestFocus();
		et_comment.setFocusable(true);
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
	            Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips keyboard visibility rather than forcing it open.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
	}

	/**
	 * Records a down vote. If a stored attitude is non-zero, a tip is shown and nothing changes. A
	 * user id of 0 or less also shows a tip and returns before anything changes. Otherwise the
	 * count, text and icon update at once, the row flashes, attitude 2 is stored, and then the
	 * request is posted.
	 */
	private void downReply(final TextView v, final JctdCommentBean bean) {
		if(ConfigUtil.hasGiveComment(bean.getCommentId()) != 0){
			TipUtil.showShort(mContext, "您已经表过态啦");
		}else{
			if(ConfigUtil.getUserId() <=0 ){
				TipUtil.showShort(mContext, "此功能只对注册用户开放");
				return;
			}
			//乐观更新
			bean.setDowns(bean.getDowns() + 1);
			v.setText(bean.getDowns() + "");
			Drawable leftImage = mContext.getResources().getDrawable(
					R.drawable.icon_hand_down);
			v.setCompoundDrawablesWithIntrinsicBounds(
					leftImage, null, null, null);
			
			YoYo.with(Techniques.Flash).playOn(v);
			// Storing the attitude before posting makes any later tap on either control go
			// straight to the already-voted branch.
			ConfigUtil.GiveCommentAttitudeTo(bean.getCommentId(), 2);
			
			JctdCommentUpDownBean item = new JctdCommentUpDownBean();
			item.setCommentId(bean.getCommentId());
			item.setContentId(contentId);
			item.setSiteId(ConfigUtil.getSiteId());
			item.setUserId(ConfigUtil.getUserId());
			
			// No response handler is passed, so the server's answer never changes the row or the
			// stored attitude.
			HttpUtil.postBean(Constants.URL.COMMENT_DOWN, item, null);
		}
	}

	/**
	 * Mirrors downReply for up votes, with the same two checks. It increments ups, lights the up
	 * icon, stores attitude 1 and posts to the up-vote URL. Example: ups of 4 with no prior vote
	 * shows 5 before the request goes out.
	 */
	private void upReply(final TextView v, final JctdCommentBean bean) {
			if(ConfigUtil.hasGiveComment(bean.getCommentId()) != 0){
				TipUtil.showShort(mContext, "您已经表过态啦");
			}else{
				if(ConfigUtil.getUserId() <=0 ){
					TipUtil.showShort(mContext, "此功能只对注册用户开放");
					return;
				}
				//乐观更新
				bean.setUps(bean.getUps() + 1);
				v.setText(bean.getUps() + "");
				Drawable leftImage = mContext.getResources().getDrawable(
						R.drawable.icon_hand_up);
				v.setCompoundDrawablesWithIntrinsicBounds(
						leftImage, null, null, null);
				
				YoYo.with(Techniques.Flash).playOn(v);
				ConfigUtil.GiveCommentAttitudeTo(bean.getCommentId(), 1);
				
				JctdCommentUpDownBean item = new JctdCommentUpDownBean();
				item.setCommentId(bean.getCommentId());
				item.setContentId(contentId);
				item.setSiteId(ConfigUtil.getSiteId());
				item.setUserId(ConfigUtil.getUserId());
				
				HttpUtil.postBean(Constants.URL.COMMENT_UP, item, null);
			}
	}

}
