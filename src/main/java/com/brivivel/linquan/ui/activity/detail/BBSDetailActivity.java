/*
 * Shows one forum post by its injected contentId, with its images, HTML body, author details and a
 * paged comment list, and lets the user vote on it, comment or reply, and delete it if they wrote
 * it. initData starts two independent requests: initContent fills the header, images and vote
 * counts into contentBean and imageList, while initComments pages comments into the shared
 * commentList that CommentAdapter displays. Pull-down resets comments to page 0 and pull-up asks
 * for the next page, both tracked through commentIndex. Votes are recorded locally through
 * ConfigUtil (1 for up, 2 for down) and in the hasUp/hasDown flags, so a post can be voted on only
 * once.
 */
package com.brivivel.linquan.ui.activity.detail;

import com.brivivel.linquan.app.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.inject.Inject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.app.MyApplication;
import com.brivivel.linquan.bean.JctdCommentAddBean;
import com.brivivel.linquan.bean.JctdCommentBean;
import com.brivivel.linquan.bean.JctdCommentListReqBean;
import com.brivivel.linquan.bean.JctdCommonResponseBean;
import com.brivivel.linquan.bean.JctdTopicContDeleteBean;
import com.brivivel.linquan.bean.JctdTopicContImgResBean;
import com.brivivel.linquan.bean.JctdTopicContResBean;
import com.brivivel.linquan.bean.JctdTopicContUpDownBean;
import com.brivivel.linquan.bean.jctdTopicContReqBean;
import com.brivivel.linquan.common.http.ClientAccessData;
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.http.ServerAccessData;
import com.brivivel.linquan.common.http.ServerResponseHandler;
import com.brivivel.linquan.common.utils.AppUtil;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.common.utils.DateUtil;
import com.brivivel.linquan.common.utils.DimenUtils;
import com.brivivel.linquan.common.utils.TipUtil;
import com.brivivel.linquan.ui.activity.BrowsePictureActivity;
import com.brivivel.linquan.ui.adapter.CommentAdapter;
import com.brivivel.linquan.ui.base.BaseActivity;
import com.brivivel.linquan.view.custom.NoScrollGridView;
import com.brivivel.linquan.view.custom.NoScrollListView;
import com.brivivel.linquan.view.custom.NoScrollWebView;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

/** 帖子内容 */
@ContentView(R.layout.bbs_detail)
public class BBSDetailActivity extends BaseActivity implements
		OnClickListener, OnRefreshListener2<ScrollView> {
	// 话题内容ID
	@InjectExtra("contentId")
	private int contentId;
	/**
	 * Overlay shown while a delete request is in flight and hidden again on success or failure.
	 */
	@InjectView(R.id.load_tran_layout)
	private View load_tran_layout;
	@InjectView(R.id.iv_collect)
	private ImageView iv_collect;
	@InjectView(R.id.tv_delete)
	private TextView tv_delete;
	@InjectView(R.id.gv_image)
	private NoScrollGridView gv_image;
	@InjectView(R.id.up_layout)
	private View up_layout;
	@InjectView(R.id.down_layout)
	private View down_layout;
	@InjectView(R.id.up_image)
	private ImageView up_image;
	@InjectView(R.id.down_image)
	private ImageView down_image;
	@InjectView(R.id.up_num)
	private TextView up_num;
	@InjectView(R.id.down_num)
	private TextView down_num;
	@InjectView(R.id.et_comment)
	private EditText et_comment;
	@InjectView(R.id.iv_send)
	private ImageView iv_send;
	@InjectView(R.id.pull_refresh_list)
	private PullToRefreshScrollView pull_refresh_list;
	@InjectView(R.id.commentListView)
	private NoScrollListView commentListView;
	@InjectView(R.id.tv_type)
	private TextView tv_type;
	@InjectView(R.id.avatar)
	private ImageView avatar;
	@InjectView(R.id.from)
	private TextView from;
	@InjectView(R.id.date)
	private TextView date;
	@InjectView(R.id.content)
	private NoScrollWebView content;
	@InjectView(R.id.comment_layout)
	private View comment_layout;

	/**
	 * Null until initContent gets a non-empty response; its ups/downs are the base for the
	 * optimistic vote counts and its content type is sent with delete requests.
	 */
	private JctdTopicContResBean contentBean;

	/**
	 * Image entries from contentBean; read by the grid adapter for thumbnails and by the grid
	 * click handler to build the picture browser's arrays.
	 */
	private ArrayList<JctdTopicContImgResBean> imageList;
	/**
	 * Count of non-empty comment pages appended since the last reset to page 0; pull-up requests
	 * page commentIndex + 1.
	 */
	private int commentIndex;

	/**
	 * Single list instance handed to CommentAdapter; page 0 clears it and later pages append to
	 * it, so the adapter always sees the accumulated comments.
	 */
	@Inject
	private ArrayList<JctdCommentBean> commentList;
	@Inject
	private InputMethodManager inputMethodManager;

	private CommentAdapter adapter;
	/**
	 * In-memory vote flags for this screen; together with ConfigUtil.hasGiveAttitude they block a
	 * second up or down vote.
	 */
	private boolean hasUp = false;
	private boolean hasDown = false;

	/**
	 * Starts Umeng page and session tracking under the class's simple name; onPause ends the same
	 * page name so the pair stays balanced.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	/**
	 * Mode.BOTH enables both pull-down (refresh) and pull-up (next page) on the scroll view. The
	 * stored attitude restores the pressed icon on entry: 1 marks the up icon, 2 the down icon,
	 * any other value leaves both unpressed.
	 */
	@Override
	protected void initData() {
		setContentView(R.layout.bbs_detail);
		pull_refresh_list.setMode(Mode.BOTH);
		initContent();
		initComments(0);
		if (ConfigUtil.hasGiveAttitude(contentId) == 1) {
			up_image.setImageResource(R.drawable.icon_up_pressed);
		} else if (ConfigUtil.hasGiveAttitude(contentId) == 2) {
			down_image.setImageResource(R.drawable.icon_down_pressed);
		}
	}

	/**
	 * Posts the content id and fills the header from the first element of the returned array; a
	 * failed request hides the loading view and shows the error view instead.
	 */
	private void initContent() {
		showLoadingView();
		ClientAccessData accessData = new ClientAccessData();
		jctdTopicContReqBean req = new jctdTopicContReqBean();
		req.setContentId(contentId);
		accessData.getParameters().add(req);
		HttpUtil.postData(Constants.URL.QUERY_TOPIC_CONTENT, accessData,
				new ServerResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							ServerAccessData response) {
						super.onSuccess(statusCode, headers, response);
						hideLoadingView();
						hideErrorView();
						List<JctdTopicContResBean> contents = JSON
								.parseArray(response.getData().toString(),
										JctdTopicContResBean.class);
						// An empty array means the post no longer exists, so the error view
						// replaces the content and no fields are filled.
						if (contents.isEmpty()) {
							showErrorView(); // 帖子已被删除
							return;
						}
						contentBean = contents.get(0);
						imageList = contentBean.getContentImg();
						initImage();
						tv_type.setText(AppUtil.getContentType(contentBean
								.getContentType()));
						from.setText(contentBean.getOrigin());
						// The avatar URL gets a size suffix from DimenUtils based on the avatar
						// view, so a smaller image is requested.
						String avatarImageStr = contentBean
								.getUserImg()
								+ DimenUtils.getSmallImageStr(avatar);
						MyApplication.getInstance().getImageloader()
								.displayImage(avatarImageStr, avatar, MyApplication.avatarImageOptions);
						date.setText(DateUtil.getSimpleDate(contentBean
								.getReleaseDate().getTime()));
						// The delete action is shown only when the logged-in user id equals the
						// post's author id.
						if (!ConfigUtil.getUserId().equals(contentBean.getUserId())) {
							tv_delete.setVisibility(View.GONE);
						} else {
							tv_delete.setVisibility(View.VISIBLE);
						}
						up_num.setText("" + contentBean.getUps());
						down_num.setText("" + contentBean.getDowns());
						// The post body is HTML text and is rendered directly in the web view.
						content.loadData(contentBean.getTxt(),
								"text/html; charset=UTF-8", null);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						hideLoadingView();
						showErrorView();
					}
				});
	}

	/**
	 * Reload hook from BaseActivity: fetches the post again and restarts comments from page 0.
	 */
	@Override
	protected void loadData() {
		super.loadData();
		initContent();
		commentIndex = 0;
		initComments(0);
	}

	/**
	 * Lays out thumbnails three per row: each is (screen width − 28dp) / 3 wide and 0.7 of that
	 * tall. For example, on a 1080px-wide screen where 28dp converts to 84px, width is (1080 − 84)
	 * / 3 = 332 and height is (int) 232.4 = 232.
	 */
	protected void initImage() {
		if (imageList == null || imageList.isEmpty()) {
			gv_image.setVisibility(View.GONE);
		} else {
			final int width = DimenUtils.getScreenSize()[0];
			final int imageWidth = (width - DimenUtils.dpToPx(getResources(), 28)) / 3;
			final int imageHeight = (int) (imageWidth * 0.7);
			gv_image.setAdapter(new BaseAdapter() {

				@Override
				public View getView(final int position, View convertView,
						ViewGroup parent) {
					// Inflates a row only when the grid offers no recycled view; recycled views
					// are resized and rebound below.
					if (convertView == null) {
						convertView = LayoutInflater.from(context).inflate(
								R.layout.article_image_item, null);
					}
					ImageView image = (ImageView) convertView
							.findViewById(R.id.image);
					LayoutParams lp = image.getLayoutParams();
					lp.height = imageHeight;
					lp.width = imageWidth;
					image.setLayoutParams(lp);
					// Appends the thumbnail size suffix for this image view to the image's URL.
					String imageUrl = imageList.get(position).getContentImg()
							+ DimenUtils.getSmallImageStr(image);
					MyApplication.getInstance().getImageloader().displayImage(imageUrl, image);
					return convertView;
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public Object getItem(int position) {
					return position;
				}

				@Override
				public int getCount() {
					return imageList.size();
				}
			});
		}
	}

	/**
	 * Requests one page of four comments for this post and site. Page 0 replaces the list and
	 * later pages append to it; every response, success or failure, ends the pull-to-refresh
	 * animation.
	 */
	private void initComments(final int pageNo) {
		ClientAccessData accessData = new ClientAccessData();
		JctdCommentListReqBean req = new JctdCommentListReqBean();
		req.setContentId(contentId);
		req.setSiteId(ConfigUtil.getSiteId());
		req.setPageNo(pageNo);
		req.setPageSize(4);
		accessData.getParameters().add(req);
		HttpUtil.postData(Constants.URL.GET_COMMENT, accessData,
				new ServerResponseHandler() {

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							ServerAccessData response) {
						super.onSuccess(statusCode, headers, response);

						pull_refresh_list.onRefreshComplete();

						ArrayList<JctdCommentBean> temp = (ArrayList<JctdCommentBean>) JSON
								.parseArray(response.getData().toString(),
										JctdCommentBean.class);
						// A first-page response resets both the page counter and the list, so a
						// pull-down refresh replaces the old comments instead of duplicating them.
						if (pageNo == 0) {
							commentIndex = 0;
							commentList.clear();
						}
						// An empty later page only shows a "no more data" tip; an empty first page
						// hides the comment section and pushes the now-cleared list to the
						// adapter.
						if (temp == null || temp.isEmpty()) {
							if (pageNo != 0) {
								TipUtil.showShort(context, "已经没有更多数据了");
							} else {
								comment_layout.setVisibility(View.GONE);
								updateListView();
							}
						} else {
							// Counts this page as loaded before appending, so the next pull-up
							// asks for the page after it.
							commentIndex++;
							commentList.addAll(temp);
							if (commentList.isEmpty()) {
								comment_layout.setVisibility(View.GONE);
							} else {
								comment_layout.setVisibility(View.VISIBLE);
							}
							updateListView();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// 结束刷新动画
						pull_refresh_list.onRefreshComplete();
					}
				});
	}

	/**
	 * Creates the adapter on first use with the shared list, the comment box and the post id;
	 * later calls just pass the list again and refresh. sendComment reads the comment box's tag as
	 * the comment being replied to.
	 */
	private void updateListView() {
		if (adapter == null) {
			adapter = new CommentAdapter(context, commentList, et_comment,
					contentId);
			commentListView.setAdapter(adapter);
		} else {
			adapter.setItems(commentList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void setListener() {
		tv_delete.setOnClickListener(this);
		// Tapping a thumbnail opens the picture browser with parallel arrays of all image URLs and
		// descriptions, plus the tapped index to start from.
		gv_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				String[] images = new String[imageList.size()];
				String[] txts = new String[imageList.size()];
				Bundle bundle = new Bundle();
				for (int i = 0; i < imageList.size(); i++) {
					images[i] = imageList.get(i).getContentImg();
					txts[i] = imageList.get(i).getDescription();
				}
				bundle.putStringArray("images", images);
				bundle.putStringArray("txts", txts);
				bundle.putInt("index", position);
				openActivity(BrowsePictureActivity.class, bundle);
			}
		});
		up_layout.setOnClickListener(this);
		down_layout.setOnClickListener(this);
		iv_send.setOnClickListener(this);
		pull_refresh_list.setOnRefreshListener(this);
		commentListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

	}

	/**
	 * Pull-down restarts paging from page 0, which clears and reloads the comment list.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		commentIndex = 0;
		initComments(commentIndex);
	}

	/**
	 * Pull-up asks for the page after the last counted one.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		initComments(commentIndex + 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.up_layout:
			upArticle();
			break;
		case R.id.down_layout:
			downArticle();
			break;
		case R.id.iv_send:
			sendComment();
			break;
		case R.id.tv_delete:
			// Deletion runs only after the user confirms in the dialog's first button.
			NiftyDialogBuilder.getInstance(this)
					.withTitle("注意")
					.withTitleColor("#FFFFFF")
					.withDividerColor("#11000000")
					.withMessage("确定要删除您发表的该篇帖子么？")
					.withMessageColor("#FFFFFF")
					.withIcon(getResources().getDrawable(R.drawable.dialog_icon))
					.isCancelableOnTouchOutside(false).withDuration(400)
					.withEffect(Effectstype.SlideBottom).withButton1Text("确定")
					.withButton2Text("取消")
					.setButton1Click(new OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteArticle();
						}
					}).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the post id and content type with the stored house, site and user ids. On a true
	 * status it returns RESULT_OK with the id in the "delete_id" extra and closes the screen; a
	 * false status only shows a failure tip.
	 */
	private void deleteArticle() {
		load_tran_layout.setVisibility(View.VISIBLE);
		ClientAccessData accessData = new ClientAccessData();
		JctdTopicContDeleteBean delete = new JctdTopicContDeleteBean();
		delete.setContentId(contentId);
		// Reads contentBean, so this path depends on the post having already loaded.
		delete.setContentType(contentBean.getContentType());
		delete.setHouseId(ConfigUtil.getHouseId());
		delete.setSiteId(ConfigUtil.getSiteId());
		delete.setUserId(ConfigUtil.getUserId());
		accessData.getParameters().add(delete);
		HttpUtil.postData(Constants.URL.TOPIC_CONTENT_DELETE, accessData,
				new ServerResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							ServerAccessData response) {
						super.onSuccess(statusCode, headers, response);
						load_tran_layout.setVisibility(View.GONE);
						JctdCommonResponseBean bean = JSON.parseArray(
								response.getData().toString(),
								JctdCommonResponseBean.class).get(0);
						if (bean.getStatus()) {
							TipUtil.showShort(context, "删除成功");
							Intent intent = new Intent();
							intent.putExtra("delete_id", contentId);
							setResult(RESULT_OK, intent);
							finish();
						} else {
							TipUtil.showShort(context, "删除失败");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						load_tran_layout.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Holds the last comment request built by sendComment.
	 */
	JctdCommentAddBean oneItem;

	/**
	 * A user id of zero or less counts as logged out and opens the login prompt; empty text shakes
	 * the input instead of sending. A successful post clears the reply state, text and keyboard,
	 * then reloads comments from page 0.
	 */
	private void sendComment() {
		if (ConfigUtil.getUserId() <= 0) {
			showLoginTipDialog();
			return;
		}
		String txt = et_comment.getText().toString();
		if (TextUtils.isEmpty(txt)) {
			YoYo.with(Techniques.Shake).playOn(et_comment);
			return;
		}
		oneItem = new JctdCommentAddBean();
		oneItem.setContentId(contentId);
		oneItem.setSiteId(ConfigUtil.getSiteId());
		oneItem.setUserId(ConfigUtil.getUserId());
		JctdCommentBean repliedComment = (JctdCommentBean) et_comment.getTag();
		// 根据被回复评论的关系确定新评论的关系
		int relationship = 0;
		if (repliedComment == null) {
			relationship = 1;
			oneItem.setReplyId(0);
		} else {
			switch (repliedComment.getRelationship()) {
			case 1:
			case 2:
			case 4:
				relationship = 2;
				break;
			case 3:
			case 5:
				relationship = 4;
				break;
			default:
				break;
			}
			oneItem.setReplyId(repliedComment.getUserId());
		}
		oneItem.setRelationship(relationship);
		oneItem.setTxt(txt);

		ClientAccessData accessData = new ClientAccessData();
		accessData.getParameters().add(oneItem);
		HttpUtil.postData(Constants.URL.COMMENT_ADD, accessData,
				new ServerResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							ServerAccessData response) {
						super.onSuccess(statusCode, headers, response);
						JctdCommonResponseBean bean = JSON.parseArray(
								response.getData().toString(),
								JctdCommonResponseBean.class).get(0);
						if (bean.getStatus()) {
							TipUtil.showShort(context, "发表评论成功");
							// 发表成功
							et_comment.setHint("");
							// Clearing the tag makes the next comment a top-level comment again,
							// not another reply.
							et_comment.setTag(null); // 回复已发出，之后的评论不再是回复
							et_comment.setText("");
							inputMethodManager.hideSoftInputFromWindow(
									BBSDetailActivity.this.getCurrentFocus()
											.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							initComments(0);
						} else {
							TipUtil.showShort(context, "发表评论失败");
						}
					}
				});
	}

	/**
	 * Checks login first, then the stored attitude, then this screen's flags. The count, icon,
	 * flag and stored attitude 2 are all updated before the down request is sent.
	 */
	private void downArticle() {
		if (!ConfigUtil.isLoginSuccess()) {
			showLoginTipDialog();
			return;
		}
		if (ConfigUtil.hasGiveAttitude(contentId) != 0) {
			TipUtil.showShort(context, "您已经表过态啦");
			return;
		}
		if (hasDown || hasUp) {
			TipUtil.showShort(context, "您已经表过态啦");
			return;
		}
		// The count shown is the loaded downs plus one; if the post has not loaded, the number is
		// left unchanged.
		if (contentBean != null)
			down_num.setText(contentBean.getDowns() + 1 + "");
		down_image.setImageResource(R.drawable.icon_down_pressed);
		YoYo.with(Techniques.Pulse).playOn(down_image);
		hasDown = true;
		// Records a down vote for this post so the check above and initData's icon restore see it
		// on later visits.
		ConfigUtil.GiveAttitudeTo(contentId, 2);
		ClientAccessData accessData = new ClientAccessData();
		JctdTopicContUpDownBean down = new JctdTopicContUpDownBean();
		down.setContentId(contentId);
		down.setSiteId(ConfigUtil.getSiteId());
		down.setUserId(ConfigUtil.getUserId());
		accessData.getParameters().add(down);
		HttpUtil.postData(Constants.URL.TOPIC_CONTENT_DOWN, accessData,
				new ServerResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							ServerAccessData response) {
						super.onSuccess(statusCode, headers, response);
						JctdCommonResponseBean bean = JSON.parseArray(
								response.getData().toString(),
								JctdCommonResponseBean.class).get(0);
						if (bean.getStatus()) {
						}
					}
				});

	}

	/**
	 * Same flow as downArticle but checks the stored attitude before login, and records attitude
	 * 1. The count, icon and flag are updated before the up request is sent.
	 */
	private void upArticle() {
		if (ConfigUtil.hasGiveAttitude(contentId) != 0) {
			TipUtil.showShort(context, "您已经表过态啦");
			return;
		}
		if (!ConfigUtil.isLoginSuccess()) {
			showLoginTipDialog();
			return;
		}
		if (hasUp || hasDown) {
			TipUtil.showShort(context, "您已经表过态啦");
			return;
		}
		// The count shown is the loaded ups plus one; if the post has not loaded, the number is
		// left unchanged.
		if (contentBean != null)
			up_num.setText(contentBean.getUps() + 1 + "");
		up_image.setImageResource(R.drawable.icon_up_pressed);
		YoYo.with(Techniques.Pulse).playOn(up_image);
		hasUp = true;
		ConfigUtil.GiveAttitudeTo(contentId, 1);
		ClientAccessData accessData = new ClientAccessData();
		JctdTopicContUpDownBean up = new JctdTopicContUpDownBean();
		up.setContentId(contentId);
		up.setSiteId(ConfigUtil.getSiteId());
		up.setUserId(ConfigUtil.getUserId());
		accessData.getParameters().add(up);
		HttpUtil.postData(Constants.URL.TOPIC_CONTENT_UP, accessData,
				new ServerResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							ServerAccessData response) {
						super.onSuccess(statusCode, headers, response);
						JctdCommonResponseBean bean = JSON.parseArray(
								response.getData().toString(),
								JctdCommonResponseBean.class).get(0);
						if (bean.getStatus()) {
						}
					}
				});
	}

}
