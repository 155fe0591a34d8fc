/*
 * Shows one article, picked by the "contentId" intent extra, together with its paged comments, and
 * lets the user vote it up or down and post comments or replies. initContent fetches the article
 * and fills the shared header fields, then calls the two abstract hooks so subclasses can lay out
 * the rest. loadNewData and loadMoreData fill commentList, which the CommentAdapter displays, with
 * commentIndex tracking the last page loaded. Pull-down repeats both first loads and pull-up
 * appends the next comment page. Votes are recorded locally through ConfigUtil per contentId, 1
 * for up and 2 for down, before the server request is sent.
 */
package com.brivivel.linquan.ui.base;

import com.brivivel.linquan.app.Constants;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.inject.Inject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.bean.JctdCommentAddBean;
import com.brivivel.linquan.bean.JctdCommentBean;
import com.brivivel.linquan.bean.JctdCommentListReqBean;
import com.brivivel.linquan.bean.JctdCommonResponseBean;
import com.brivivel.linquan.bean.JctdTopicContImgResBean;
import com.brivivel.linquan.bean.JctdTopicContResBean;
import com.brivivel.linquan.bean.JctdTopicContUpDownBean;
import com.brivivel.linquan.bean.jctdTopicContReqBean;
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.http.ServerResponseHandler;
import com.brivivel.linquan.common.utils.AppUtil;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.common.utils.DateUtil;
import com.brivivel.linquan.common.utils.LogUtil;
import com.brivivel.linquan.common.utils.TipUtil;
import com.brivivel.linquan.ui.adapter.CommentAdapter;
import com.brivivel.linquan.view.custom.NoScrollListView;
import com.brivivel.linquan.view.custom.NoScrollWebView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

/**
 * Subclasses supply only initSelfImageLayout and initSelfContent; the activity is its own click
 * listener and pull-to-refresh listener.
 */
public abstract class BaseDetailActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ScrollView> {

	@InjectView(R.id.action_bar_title)
	protected TextView action_bar_title;

	/**
	 * Keys every request made here and the local vote record read from ConfigUtil.
	 */
	@InjectExtra("contentId")
	private int contentId;

	/** 文章布局 */
	@InjectView(R.id.tv_type)
	private TextView tv_type;
	@InjectView(R.id.from)
	protected TextView from;
	@InjectView(R.id.date)
	private TextView date;
	@InjectView(R.id.content)
	private NoScrollWebView content;

	/**
	 * Stays null until the first non-empty content response arrives, which is why the vote
	 * handlers check it before reading counts.
	 */
	protected JctdTopicContResBean contentBean;
	protected ArrayList<JctdTopicContImgResBean> imageList;

	/** 点赞布局 */
	@InjectView(R.id.up_layout)
	private View up_layout;
	@InjectView(R.id.up_image)
	private ImageView up_image;
	@InjectView(R.id.up_num)
	private TextView up_num;
	@InjectView(R.id.down_layout)
	private View down_layout;
	@InjectView(R.id.down_image)
	private ImageView down_image;
	@InjectView(R.id.down_num)
	private TextView down_num;
	@InjectView(R.id.iv_collect)
	private ImageView iv_collect;

	/** 评论布局 */
	@InjectView(R.id.iv_send)
	private ImageView iv_send;
	@InjectView(R.id.et_comment)
	private EditText et_comment;
	@InjectView(R.id.comment_layout)
	private View comment_layout;
	@InjectView(R.id.commentListView)
	protected NoScrollListView commentListView;
	/**
	 * The same list instance is handed to the adapter; refresh clears and refills it, while
	 * load-more appends to it.
	 */
	@Inject
	private ArrayList<JctdCommentBean> commentList;
	protected CommentAdapter mCommentAdapter;
	/**
	 * Number of the last comment page loaded. For example, after a refresh it is 1, so a pull-up
	 * asks for page 2, and only if that page returns items does it become 2.
	 */
	private int commentIndex;
	private static final int COMMENT_PAGE_SIZE = 10;
	@Inject
	private InputMethodManager inputMethodManager;
	/** 全屏滚动 */
	@InjectView(R.id.pull_refresh_list)
	private PullToRefreshScrollView pull_refresh_list;

	/**
	 * Mode BOTH enables both pull directions, which route to onPullDownToRefresh and
	 * onPullUpToRefresh.
	 */
	@Override
	protected void initData() {
		// 模式
		pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);

		initContent();
		loadNewData();

		// A stored value of 1 means up-voted and 2 means down-voted; any other value leaves both
		// icons unpressed.
		if (ConfigUtil.hasGiveAttitude(contentId) == 1) {
			// 已经赞过
			up_image.setImageResource(R.drawable.icon_up_pressed);
		} else if (ConfigUtil.hasGiveAttitude(contentId) == 2) {
			// 已经踩过
			down_image.setImageResource(R.drawable.icon_down_pressed);
		}

	}

	/**
	 * Runs the same two requests as initData after the base class has done its own loading work.
	 */
	@Override
	protected void loadData() {
		super.loadData();
		initContent();
		loadNewData();
	}

	private void initContent() {
		showLoadingView();

		final jctdTopicContReqBean bean = new jctdTopicContReqBean();
		bean.setContentId(contentId);
		HttpUtil.postBean(Constants.URL.QUERY_TOPIC_CONTENT, bean,
				new ServerResponseHandler<JctdTopicContResBean>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							List<JctdTopicContResBean> response) {
						hideLoadingView();
						hideErrorView();

						// An empty list is treated as a missing article: the error view is shown
						// and neither subclass hook runs.
						if (response.isEmpty()) {
							showErrorView(); // 内容已被删除
							return;
						}
						contentBean = response.get(0);

						imageList = contentBean.getContentImg();

						tv_type.setText(AppUtil.getContentType(contentBean
								.getContentType()));
						from.setText("发布者：" + contentBean.getOrigin());
						date.setText(DateUtil.getSimpleDate(contentBean
								.getReleaseDate().getTime()));
						up_num.setText("" + contentBean.getUps());
						down_num.setText("" + contentBean.getDowns());
						// The article body is an HTML string loaded directly into the web view
						// rather than from a URL.
						content.loadData(contentBean.getTxt(),
								"text/html; charset=UTF-8", null);

						// The hooks run last so that subclasses can read the contentBean and
						// imageList that were just set.
						initSelfImageLayout();
						initSelfContent();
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

	protected abstract void initSelfImageLayout();

	protected abstract void initSelfContent();

	/**
	 * Holds the request built by the most recent sendComment call.
	 */
	JctdCommentAddBean oneItem;

	/**
	 * Always asks for page 1 with COMMENT_PAGE_SIZE items and replaces the list, so a refresh
	 * never duplicates comments.
	 */
	private void loadNewData() {
		JctdCommentListReqBean bean = new JctdCommentListReqBean();
		bean.setContentId(contentId);
		bean.setSiteId(ConfigUtil.getSiteId());
		bean.setPageNo(1);
		bean.setPageSize(COMMENT_PAGE_SIZE);

		HttpUtil.postBean(Constants.URL.GET_COMMENT, bean,
				new ServerResponseHandler<JctdCommentBean>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							List<JctdCommentBean> response) {
						pull_refresh_list.onRefreshComplete();

						// The page counter is reset here so that the next pull-up continues from
						// page 2.
						commentIndex = 1;
						commentList.clear();
						if (response == null) {
							TipUtil.show("获取评论数据失败");
						} else {
							commentList.addAll(response);
							updateListView();
							// The whole comment section is hidden when the article has no
							// comments.
							if (commentList.isEmpty())
								comment_layout.setVisibility(View.GONE);
							else
								comment_layout.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						pull_refresh_list.onRefreshComplete();
						// A DATA_ERROR status ends quietly; any other status gets the base
						// handler's failure handling.
						if (statusCode == ServerResponseHandler.DATA_ERROR)
							return;
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});
	}

	private void loadMoreData() {
		JctdCommentListReqBean bean = new JctdCommentListReqBean();
		bean.setContentId(contentId);
		bean.setSiteId(ConfigUtil.getSiteId());
		// When a page comes back null or empty, commentIndex is not advanced, so the next pull-up
		// asks for the same page again.
		bean.setPageNo(commentIndex + 1);
		bean.setPageSize(COMMENT_PAGE_SIZE);

		HttpUtil.postBean(Constants.URL.GET_COMMENT, bean,
				new ServerResponseHandler<JctdCommentBean>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							List<JctdCommentBean> response) {
						// The pull animation is stopped first, whatever the response holds.
						pull_refresh_list.onRefreshComplete();

						if (response == null || response.isEmpty()) {
							TipUtil.show("没有更多数据了");
						} else {
							commentList.addAll(response);
							commentIndex++;
							updateListView();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						pull_refresh_list.onRefreshComplete();
					}
				});
	}

	/**
	 * The adapter is created on the first load and given the comment input and contentId; later
	 * loads pass it the same list and notify it of the change.
	 */
	private void updateListView() {
		if (mCommentAdapter == null) {
			mCommentAdapter = new CommentAdapter(context, commentList,
					et_comment, contentId);
			commentListView.setAdapter(mCommentAdapter);
		} else {
			mCommentAdapter.setItems(commentList);
			mCommentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only the two vote areas and the send button are routed to onClick.
	 */
	@Override
	protected void setListener() {
		up_layout.setOnClickListener(this);
		down_layout.setOnClickListener(this);
		iv_send.setOnClickListener(this);

		pull_refresh_list.setOnRefreshListener(this);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Pulling down reloads the article as well as the first comment page.
		initContent();
		loadNewData();

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Pulling up only appends comments; the article is not refetched.
		loadMoreData();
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

		default:
			break;
		}
	}

	/**
	 * The already-voted check comes before the login check, so a user who voted on this article
	 * sees the tip even when logged out. The count shown is the loaded count plus one, and the
	 * local record is set to 2 before the request, so the screen keeps the vote whatever the
	 * server answers; the reply is only logged.
	 */
	private void downArticle() {
		if (ConfigUtil.hasGiveAttitude(contentId) != 0) {
			TipUtil.showShort(context, "您已经表过态啦");
			return;
		}

		if (!ConfigUtil.isLoginSuccess()) {
			showLoginTipDialog();
			return;
		}

		if (contentBean != null) {
			down_num.setText((contentBean.getDowns() + 1) + "");
		}
		down_image.setImageResource(R.drawable.icon_down_pressed);
		YoYo.with(Techniques.Pulse).playOn(down_image);
		// Saving the vote here is what makes both vote buttons refuse any later click on this
		// article.
		ConfigUtil.GiveAttitudeTo(contentId, 2);

		JctdTopicContUpDownBean bean = new JctdTopicContUpDownBean();
		bean.setContentId(contentId);
		bean.setSiteId(ConfigUtil.getSiteId());
		bean.setUserId(ConfigUtil.getUserId());

		HttpUtil.postBean(Constants.URL.TOPIC_CONTENT_DOWN, bean,
				new ServerResponseHandler<JctdCommonResponseBean>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							List<JctdCommonResponseBean> response) {
						JctdCommonResponseBean bean = response.get(0);
						if (bean.getStatus()) {
							LogUtil.i("文章点踩成功");
						} else {
							LogUtil.i("文章点踩失败");
						}
					}
				});
	}

	/**
	 * Mirrors downArticle, using the up count, local value 1 and the up URL.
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

		if (contentBean != null) {
			up_num.setText((contentBean.getUps() + 1) + "");
		}
		up_image.setImageResource(R.drawable.icon_up_pressed);
		YoYo.with(Techniques.Pulse).playOn(up_image);
		ConfigUtil.GiveAttitudeTo(contentId, 1);

		JctdTopicContUpDownBean bean = new JctdTopicContUpDownBean();
		bean.setContentId(contentId);
		bean.setSiteId(ConfigUtil.getSiteId());
		bean.setUserId(ConfigUtil.getUserId());

		HttpUtil.postBean(Constants.URL.TOPIC_CONTENT_UP, bean,
				new ServerResponseHandler<JctdCommonResponseBean>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							List<JctdCommonResponseBean> response) {
						JctdCommonResponseBean bean = response.get(0);
						if (bean.getStatus()) {
							LogUtil.i("文章点赞成功");
						} else {
							LogUtil.i("文章点赞失败");
						}
					}
				});
	}

	/**
	 * Login is judged here by a positive user id, not by isLoginSuccess as in the vote handlers.
	 */
	private void sendComment() {

		if (ConfigUtil.getUserId().intValue() <= 0) {
			showLoginTipDialog();
			return;
		}

		String txt = et_comment.getText().toString();
		if (TextUtils.isEmpty(txt)) {
			// Empty input only shakes the field; no request is sent.
			YoYo.with(Techniques.Shake).playOn(et_comment);
			return;
		}

		oneItem = new JctdCommentAddBean();
		oneItem.setContentId(contentId);
		oneItem.setSiteId(ConfigUtil.getSiteId());
		oneItem.setUserId(ConfigUtil.getUserId());

		// The tag on the input holds the comment being replied to. Null means a top-level comment,
		// sent with relation 1 and reply id 0.
		JctdCommentBean commentBean = (JctdCommentBean) et_comment.getTag();
		int relation = 0;
		if (commentBean == null) {
			relation = 1;
			oneItem.setReplyId(0);
		} else {
			// Relationships 1, 2 and 4 map to 2, while 3 and 5 map to 4; any other value leaves
			// relation at 0. For example, replying to a comment with relationship 3 sends relation
			// 4 and that comment's user id as the reply id.
			switch (commentBean.getRelationship()) {
			case 1:
			case 2:
			case 4:
				relation = 2;
				break;
			case 3:
			case 5:
				relation = 4;
				break;
			}
			oneItem.setReplyId(commentBean.getUserId());
		}

		oneItem.setRelationship(relation);
		oneItem.setTxt(txt);

		HttpUtil.postBean(Constants.URL.COMMENT_ADD, oneItem,
				new ServerResponseHandler<JctdCommonResponseBean>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							List<JctdCommonResponseBean> response) {
						JctdCommonResponseBean bean = response.get(0);
						if (bean.getStatus()) {
							TipUtil.showShort(context, "发表评论成功");
							// Clearing the hint, tag and text returns the input to top-level mode
							// before the keyboard is hidden.
							et_comment.setHint("");
							et_comment.setTag(null); // 回复已发出，之后的评论不再是回复
							et_comment.setText("");
							inputMethodManager.hideSoftInputFromWindow(
									getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							// Reloading page 1 shows the new comment and resets paging to page 1.
							loadNewData();
						} else {
							TipUtil.showShort(context, "发表评论失败");
						}

					}
				});
	}
}
