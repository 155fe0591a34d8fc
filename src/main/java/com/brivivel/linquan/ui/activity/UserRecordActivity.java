/*
 * Shows the logged-in user's own posts as a timeline grouped by day, under a large header that
 * collapses as the list scrolls. initData finds the views, loads the avatar and background,
 * configures the list and requests page 1 through loadNewData. Pulling up at the list end calls
 * onLoadMore, which fetches the next page with loadMoreData and appends it to the articleBeans
 * list shared with UserArticleAdapter. The scroll listener slides the header up until only an
 * action-bar-high strip is left. From how far it has moved, it shrinks the header logo toward the
 * bar avatar and fades in the title. Returning from UserCenterActivity reloads the avatar and
 * background.
 */
package com.brivivel.linquan.ui.activity;

import com.brivivel.linquan.app.Constants;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.app.ImageLoaderHelper;
import com.brivivel.linquan.bean.JctdCommentBean;
import com.brivivel.linquan.bean.JctdQueryUserArticleBean;
import com.brivivel.linquan.bean.JctdTopicListResBean;
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.http.ServerResponseHandler;
import com.brivivel.linquan.common.utils.AppUtil;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.common.utils.DimenUtils;
import com.brivivel.linquan.common.utils.SdCardUtil;
import com.brivivel.linquan.common.utils.TipUtil;
import com.brivivel.linquan.ui.activity.detail.BBSDetailActivity;
import com.brivivel.linquan.ui.base.BaseActivity;
import com.brivivel.linquan.view.custom.AlphaForegroundColorSpan;
import com.brivivel.linquan.view.custom.NoScrollListView;
import com.brivivel.linquan.view.xlistview.XListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.user_record)
@SuppressLint("NewApi")
public class UserRecordActivity extends BaseActivity implements
		XListView.IXListViewListener {

	@InjectView(R.id.bar_setting)
	private ImageView bar_setting;
	@InjectView(R.id.bar_avatar)
	private ImageView bar_avatar;
	@InjectView(R.id.bar_title)
	private TextView bar_title;

	@InjectView(R.id.tv_user_name)
	private TextView tv_user_name;

	@InjectView(R.id.freshImageView)
	private ImageView freshImageView;

	private AccelerateDecelerateInterpolator mSmoothInterpolator;

	/**
	 * Scratch rectangles that interpolate refills on every scroll callback, so no new RectF is
	 * created per frame.
	 */
	private RectF mRect1 = new RectF();
	private RectF mRect2 = new RectF();

	private XListView mListView;
	private View mHeader;
	private View mPlaceHolderView;
	private ImageView mHeaderPicture;
	private ImageView mHeaderLogo;
	private int mActionBarTitleColor;
	private int mHeaderHeight;
	/**
	 * Negative limit for the header's Y translation: the header may move up by its height minus
	 * the bar height. For example, a 300px header with a 144px bar gives -156.
	 */
	private int mMinHeaderTranslation;
	private SpannableString mSpannableString;
	private AlphaForegroundColorSpan mAlphaForegroundColorSpan;
	private View infoLayout;
	/**
	 * True only while a page-1 request is pending; loadMoreData never sets it, so it guards
	 * reloads only.
	 */
	private boolean isRefreshing = false;

	@Override
	protected void initData() {
		// rotateAnim is started and cancelled by setFreshImageStatus to spin the refresh icon
		// while page 1 loads.
		freshImageView.setAnimation(rotateAnim);
		mSmoothInterpolator = new AccelerateDecelerateInterpolator();
		mHeaderHeight = getResources().getDimensionPixelSize(
				R.dimen.header_height);
		mMinHeaderTranslation = -mHeaderHeight + getActionBarHeight();

		mListView = (XListView) findViewById(R.id.listview);
		mHeader = findViewById(R.id.header);
		mHeaderPicture = (ImageView) findViewById(R.id.header_picture);
		mHeaderLogo = (ImageView) findViewById(R.id.header_logo);
		infoLayout = findViewById(R.id.desc);
		mActionBarTitleColor = getResources().getColor(R.color.white);
		// The user name is wrapped once here; setTitleAlpha then re-applies a span with a new
		// alpha on every scroll.
		mSpannableString = new SpannableString(ConfigUtil.getUserName());
		mAlphaForegroundColorSpan = new AlphaForegroundColorSpan(
				mActionBarTitleColor);

		// These run after the findViewById calls because they need mHeaderLogo and mHeaderPicture.
		// setupListView adds the placeholder header before any adapter is set, which older
		// ListView versions require.
		initAvatar();
		initBGImage();

		tv_user_name.setText(ConfigUtil.getUserName());

		setupActionBar();
		setupListView();
		loadNewData();

	}

	/**
	 * Ignores taps while a page-1 request is still out, so repeated taps do not start overlapping
	 * reloads.
	 */
	public void freshImageViewClick(View v) {
		if (isRefreshing) {
			TipUtil.showShort(UserRecordActivity.this, "正在帮您刷新数据,请稍候...");
		} else {
			this.loadNewData();
		}
	}

	/**
	 * reset followed by startNow restarts the rotation from its first frame; cancel stops it where
	 * it is.
	 */
	private void setFreshImageStatus(boolean refreshing) {
		if (!refreshing) {
			rotateAnim.cancel();
		} else {
			rotateAnim.reset();
			rotateAnim.startNow();
		}
	}

	private void initAvatar() {
		ImageLoaderHelper
				.displayImage(
						ConfigUtil.getUserImg(),
						mHeaderLogo,
						ImageLoaderHelper.ImageLoadingType.AVATAR);

	}

	private void initBGImage() {
		if (ConfigUtil.isUseDefaultBGImage()) {
			mHeaderPicture.setImageResource(R.drawable.bg_user_center);
		} else {
			String imagePath = SdCardUtil.getAppDirectory() + "/bg_image.png";
			File imageFile = new File(imagePath);
			if (imageFile.exists()) {
				Uri uri = Uri.fromFile(imageFile);
				String imageUrl = uri.toString();
				ImageLoaderHelper.displayImage(imageUrl, mHeaderPicture);
			} else {
				mHeaderPicture.setImageResource(R.drawable.bg_user_center);
			}
		}
	}

	private ArrayList<JctdTopicListResBean> articleBeans;
	private UserArticleAdapter adapter;

	/**
	 * The adapter reads the articleBeans field on every call. That is why a later call only needs
	 * notifyDataSetChanged, even after loadNewData has swapped in a new list.
	 */
	private void updateListView() {
		if (adapter == null) {
			adapter = new UserArticleAdapter();
			mListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void loadData() {
		super.loadData();
		this.loadNewData();
	}

	/**
	 * Reloads from page 1. A non-empty result replaces articleBeans and resets mPageNo. An empty
	 * one keeps the current list and only shows a toast. Both success and failure clear
	 * isRefreshing and stop the icon.
	 */
	private void loadNewData() {

		isRefreshing = true;
		this.setFreshImageStatus(true);

		JctdQueryUserArticleBean bean = new JctdQueryUserArticleBean();
		bean.setHouseId(ConfigUtil.getHouseId());
		bean.setSiteId(ConfigUtil.getSiteId());
		bean.setUserId(ConfigUtil.getUserId());
		bean.setPageNo(1);

		HttpUtil.postBean(Constants.URL.QUERY_USER_CONTENT, bean,
				new ServerResponseHandler<JctdTopicListResBean>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							List<JctdTopicListResBean> response) {
						hideEmptyView();
						hideLoadingView();
						hideErrorView();
						isRefreshing = false;
						setFreshImageStatus(false);
						if (response != null && !response.isEmpty()) {
							// loadMoreData later appends to this same list, so the response object
							// itself becomes the adapter's data.
							articleBeans = (ArrayList<JctdTopicListResBean>) response;
							mPageNo = 1;
							updateListView();
						} else {
							TipUtil.showShort(context, "暂无数据");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						hideLoadingView();
						hideEmptyView();
						showErrorView();
						isRefreshing = false;
						setFreshImageStatus(false);
					}

				});
	}

	/**
	 * Last page loaded successfully. onLoadMore asks for mPageNo + 1, and only a non-empty reply
	 * advances it. After page 1, a pull asks for page 2; if page 2 comes back empty, mPageNo stays
	 * 1 and the next pull asks for page 2 again.
	 */
	private int mPageNo = 1;

	private void loadMoreData(int pageNo) {
		JctdQueryUserArticleBean bean = new JctdQueryUserArticleBean();
		bean.setHouseId(ConfigUtil.getHouseId());
		bean.setSiteId(ConfigUtil.getSiteId());
		bean.setUserId(ConfigUtil.getUserId());
		bean.setPageNo(pageNo);

		HttpUtil.postBean(Constants.URL.QUERY_USER_CONTENT, bean,
				new ServerResponseHandler<JctdTopicListResBean>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							List<JctdTopicListResBean> response) {
						// The load-more footer is stopped on both success and failure, so it never
						// stays in its loading state.
						mListView.stopLoadMore();
						if (response == null || response.isEmpty()) {
							TipUtil.showShort(context, "没有更多数据啦");
						} else {
							articleBeans.addAll(response);
							updateListView();
							mPageNo++;
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						mListView.stopLoadMore();
					}

				});
	}

	/**
	 * The placeholder reserves space at the top of the list, and getScrollY counts its height once
	 * it has scrolled past. Pull-to-refresh is off, so page 1 is reloaded only through the refresh
	 * icon. The scroll effects are installed only on Honeycomb and later, because they rely on the
	 * view translation and scale setters.
	 */
	private void setupListView() {
		mPlaceHolderView = getLayoutInflater().inflate(
				R.layout.view_header_placeholder, mListView, false);
		mListView.addHeaderView(mPlaceHolderView);
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					int scrollY = getScrollY();
					// sticky actionbar
					mHeader.setTranslationY(Math.max(-scrollY,
							mMinHeaderTranslation));
					// Runs from 0 when the header is fully shown to 1 when it is pinned. For
					// example, -78 / -156 gives 0.5.
					float ratio = clamp(mHeader.getTranslationY()
							/ mMinHeaderTranslation, 0.0f, 1.0f);

					// The description block and refresh icon are visible only while the header is
					// fully expanded.
					if (ratio == 0.0f) {
						infoLayout.setVisibility(View.VISIBLE);
						freshImageView.setVisibility(View.VISIBLE);
						YoYo.with(Techniques.RotateIn).playOn(freshImageView);
					} else {
						infoLayout.setVisibility(View.INVISIBLE);
						freshImageView.setVisibility(View.INVISIBLE);
					}

					interpolate(mHeaderLogo, getActionBarIconView(),
							mSmoothInterpolator.getInterpolation(ratio));
					// The title stays transparent until the ratio reaches 0.8 and then fades in
					// linearly. A ratio of 0.9 gives alpha 0.5, and 1.0 gives alpha 1.
					setTitleAlpha(clamp(5.0F * ratio - 4.0F, 0.0F, 1.0F));
				}
			});
		}
	}

	/**
	 * The span is set again and the text re-assigned so that the TextView redraws with the new
	 * alpha.
	 */
	private void setTitleAlpha(float alpha) {
		mAlphaForegroundColorSpan.setAlpha(alpha);
		mSpannableString.setSpan(mAlphaForegroundColorSpan, 0,
				mSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		bar_title.setText(mSpannableString);
	}

	/**
	 * Bounds value to [min, max]. For example, clamp(1.3, 0, 1) gives 1 and clamp(-0.2, 0, 1)
	 * gives 0.
	 */
	public static float clamp(float value, float min, float max) {
		return Math.max(Math.min(value, max), min);
	}

	/**
	 * Moves and scales view1 a fraction of the way toward view2's bounds. At 0 nothing changes; at
	 * 1 view1's centre lands on view2's centre at view2's size. For example, a 100px-wide logo
	 * against a 40px avatar at 0.5 gives scaleX 1 + 0.5 * (0.4 - 1) = 0.7.
	 */
	private void interpolate(View view1, View view2, float interpolation) {
		getOnScreenRect(mRect1, view1);
		getOnScreenRect(mRect2, view2);

		float scaleX = 1.0F + interpolation
				* (mRect2.width() / mRect1.width() - 1.0F);
		float scaleY = 1.0F + interpolation
				* (mRect2.height() / mRect1.height() - 1.0F);
		// The offset is half the difference of the left+right sums, which is the distance between
		// the two centres, scaled by the interpolation.
		float translationX = 0.5F * (interpolation
				* (mRect2.left + mRect2.right - mRect1.left - mRect1.right));
		float translationY = 0.5F * (interpolation
				* (mRect2.top + mRect2.bottom - mRect1.top - mRect1.bottom));

		view1.setTranslationX(translationX);
		// The header's current Y translation is subtracted from the computed Y offset.
		view1.setTranslationY(translationY - mHeader.getTranslationY());
		view1.setScaleX(scaleX);
		view1.setScaleY(scaleY);
	}

	/**
	 * Fills rect with the view's layout bounds relative to its parent; translation and scale are
	 * not included.
	 */
	private RectF getOnScreenRect(RectF rect, View view) {
		rect.set(view.getLeft(), view.getTop(), view.getRight(),
				view.getBottom());
		return rect;
	}

	/**
	 * Estimates the scroll offset by assuming every row is as tall as the first visible child.
	 * Once the first visible position is at least 1, it adds the placeholder height. For example,
	 * position 3, top -20, row height 100 and placeholder 300 give 20 + 300 + 300 = 620.
	 */
	public int getScrollY() {
		View firstChild = mListView.getChildAt(0);
		if (firstChild == null) {
			return 0;
		}

		int firstVisiblePosition = mListView.getFirstVisiblePosition();
		int top = firstChild.getTop();

		int headerHeight = 0;
		if (firstVisiblePosition >= 1) {
			headerHeight = mPlaceHolderView.getHeight();
		}

		return -top + firstVisiblePosition * firstChild.getHeight() + headerHeight;
	}

	private void setupActionBar() {
	}

	private ImageView getActionBarIconView() {
		return (ImageView) findViewById(R.id.bar_avatar);
	}

	/**
	 * A fixed 48dp, converted to pixels for the current screen density.
	 */
	public int getActionBarHeight() {
		return DimenUtils.dpToPx(getResources(), 48);
	}

	/**
	 * The settings icon and the header logo both open UserCenterActivity with request code 1.
	 */
	@Override
	protected void setListener() {
		bar_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserCenterActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		mHeaderPicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		mHeaderLogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserCenterActivity.class);
				startActivityForResult(intent, 1);
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The request and result codes are not checked, so any returning activity causes the
		// avatar and background to be reloaded.
		super.onActivityResult(requestCode, resultCode, data);
		initAvatar();
		initBGImage();
	}

	/**
	 * Binds articleBeans rows; getItem returns the position rather than the bean.
	 */
	private class UserArticleAdapter extends BaseAdapter {
		public UserArticleAdapter() {
		}

		/**
		 * One Calendar and one formatter shared by every getView call and re-set for each row.
		 */
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		@Override
		public int getCount() {
			return articleBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView)
				convertView = View.inflate(context, R.layout.item_timeline,
						null);

			TextView day = (TextView) convertView
					.findViewById(R.id.cluster_day_key_view);
			TextView year_mon = (TextView) convertView
					.findViewById(R.id.cluster_day_condition_view);
			View date_layout = convertView.findViewById(R.id.date_layout);
			View timeline_axis_center = convertView
					.findViewById(R.id.timeline_axis_center);

			ImageView avatar = (ImageView) convertView
					.findViewById(R.id.avatar);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			TextView txt = (TextView) convertView.findViewById(R.id.txt);
			TextView type = (TextView) convertView.findViewById(R.id.type);
			View detail_layout = convertView.findViewById(R.id.detail_layout);
			NoScrollListView commentListView = (NoScrollListView) convertView
					.findViewById(R.id.commentListView);

			final JctdTopicListResBean bean = articleBeans.get(position);
			detail_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("contentId", bean.getContentId());
					openActivity(BBSDetailActivity.class, bundle);
				}
			});

			// The date and timeline dot appear only on the first row of each calendar day,
			// comparing yyyy-MM-dd with the row above. INVISIBLE keeps their space so rows stay
			// aligned. Two posts on the same day show the date on the first only.
			if (position != 0) {
				JctdTopicListResBean above = articleBeans.get(position - 1);
				if (sdf.format(above.getReleaseDate()).equals(
						sdf.format(bean.getReleaseDate()))) {
					date_layout.setVisibility(View.INVISIBLE);
					timeline_axis_center.setVisibility(View.INVISIBLE);
				} else {
					date_layout.setVisibility(View.VISIBLE);
					timeline_axis_center.setVisibility(View.VISIBLE);
				}
			} else {
				date_layout.setVisibility(View.VISIBLE);
				timeline_axis_center.setVisibility(View.VISIBLE);
			}

			type.setText(AppUtil.getContentType(bean.getContentType()));
			type.setBackgroundColor(getResources().getColor(
					AppUtil.getBBSTagColor(bean.getContentType())));
			cal.setTime(bean.getReleaseDate());
			day.setText(cal.get(Calendar.DATE) + "");
			// Calendar.MONTH counts from 0, so 1 is added to show the calendar month.
			year_mon.setText(cal.get(Calendar.YEAR) + "-"
					+ (cal.get(Calendar.MONTH) + 1));
			time.setText(cal.get(Calendar.HOUR_OF_DAY) + ":"
					+ cal.get(Calendar.MINUTE));
			// The thumbnail URL is the title image plus a size suffix that DimenUtils derives from
			// the avatar view.
			String imageUrl = bean.getTitleImg()
					+ DimenUtils.getSmallImageStr(avatar);
			ImageLoaderHelper.displayImage(imageUrl, avatar);
			name.setText(bean.getOrigin());
			// Text longer than 30 characters is cut to 30 and given "...". A 45-character post
			// shows 33 characters.
			StringBuffer content = new StringBuffer(bean.getTxt());
			if (content.length() > 30) {
				content.setLength(30);
				content.append("...");
			}

			txt.setText(content.toString());

			List<JctdCommentBean> commentList = articleBeans.get(position)
					.getCommentList();
			// The nested comment list appears only when the post has comments; a new adapter is
			// created on each bind.
			if (commentList != null && !commentList.isEmpty()) {
				commentListView.setVisibility(View.VISIBLE);
				commentListView
						.setAdapter(new UserCommentAdapter(articleBeans.get(
								position).getCommentList()));

			} else {
				commentListView.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	/**
	 * Renders each comment as the user name, then an optional reply marker and reply name, then
	 * ":" and the text. Both names are coloured blue.
	 */
	private class UserCommentAdapter extends BaseAdapter {
		List<JctdCommentBean> commentList;

		public UserCommentAdapter(List<JctdCommentBean> commentList) {
			this.commentList = commentList;
		}

		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.user_comment_list_item, null);
			}
			TextView txt = (TextView) convertView.findViewById(R.id.txt);
			// The text is cleared first because the recycled row is filled by appending.
			txt.setText("");
			String username = commentList.get(position).getUserName();
			String replyname = commentList.get(position).getReplyName();
			String content = commentList.get(position).getTxt();
			SpannableString ss = new SpannableString(username);
			final ForegroundColorSpan span = new ForegroundColorSpan(Color.BLUE);
			ss.setSpan(span, 0, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			txt.append(ss);
			// The reply marker and name are added only when a reply name is present.
			if (!TextUtils.isEmpty(replyname)) {
				txt.append("回复");
				SpannableString ss2 = new SpannableString(replyname);
				final ForegroundColorSpan span2 = new ForegroundColorSpan(
						Color.BLUE);
				ss2.setSpan(span2, 0, ss2.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				txt.append(ss2);
			}
			txt.append(":");
			txt.append(content);
			return convertView;
		}

	}

	/**
	 * Left empty because pull-to-refresh is disabled in setupListView.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Requests the page after the last one that loaded successfully.
		this.loadMoreData(mPageNo + 1);
	}

}
