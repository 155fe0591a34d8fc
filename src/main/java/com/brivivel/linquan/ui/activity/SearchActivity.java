/*
 * Searches the current site's lists for a keyword by paging through each content type in
 * CONTENT_TYPES at once, keeping items whose title, or description when the title is empty,
 * contains the keyword. search() resets the state and starts one request chain per type. loadPage
 * keeps fetching the next page until it gets an empty page or a failure, then calls listDone. A
 * shared pending counter and searchNo tie the chains together: the last chain to finish merges the
 * per-type buckets in CONTENT_TYPES order, and responses tagged with an older searchNo are
 * dropped.
 */
package com.brivivel.linquan.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivel.iquanlin.R;
import com.brivivel.linquan.app.Constants;
import com.brivivel.linquan.bean.JctdTopicListReqBean;
import com.brivivel.linquan.bean.JctdTopicListResBean;
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.http.ServerResponseHandler;
import com.brivivel.linquan.common.utils.AppUtil;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.common.utils.TipUtil;
import com.brivivel.linquan.ui.activity.detail.BBSDetailActivity;
import com.brivivel.linquan.ui.activity.detail.NewsDetailActivity;
import com.brivivel.linquan.ui.activity.detail.ShopDetailActivity;
import com.brivivel.linquan.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 搜索：在当前小区的物业通告、论坛、商户、新闻列表中查找标题含关键字的话题（论坛帖子没有标题，查找其内容）
 */
@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseActivity {

	/** 搜索的列表：内容类型 0 物业通告、10 论坛、21 商户(话题列表)，40 新闻(新闻列表) */
	private static final int[] CONTENT_TYPES = { 0, 10, 21, 40 };

	@InjectView(R.id.action_bar_title)
	private TextView action_bar_title;

	@InjectView(R.id.et_keyword)
	private EditText et_keyword;

	@InjectView(R.id.btn_search)
	private TextView btn_search;

	@InjectView(R.id.lv_result)
	private ListView lv_result;

	/**
	 * Merged results shown by the list; filled only in listDone once every type has finished, and
	 * read by list position in the click handler and the adapter.
	 */
	private List<JctdTopicListResBean> results = new ArrayList<JctdTopicListResBean>();

	private ResultAdapter adapter = new ResultAdapter();

	/** 每个列表的匹配结果，全部列表查完后按 CONTENT_TYPES 的顺序合并 */
	private List<List<JctdTopicListResBean>> found;

	/** 还没查完的列表数 */
	private int pending;

	/** 搜索序号，用于丢弃上一次搜索迟到的响应 */
	private int searchNo;

	@Override
	protected void initData() {
		action_bar_title.setText("搜索");
		lv_result.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		et_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
		lv_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Routes by content type: 21 opens the shop detail, 10 to 19 the forum detail, and
				// every other type, including 0 and 40, the news detail; each gets the contentId
				// extra.
				JctdTopicListResBean bean = results.get(position);
				int type = bean.getContentType();
				Bundle bundle = new Bundle();
				bundle.putInt("contentId", bean.getContentId());
				if (type == 21) {
					openActivity(ShopDetailActivity.class, bundle);
				} else if (type >= 10 && type <= 19) {
					openActivity(BBSDetailActivity.class, bundle);
				} else {
					openActivity(NewsDetailActivity.class, bundle);
				}
			}
		});
	}

	private void search() {
		// An empty or whitespace-only keyword shows a tip and starts no request, so pending and
		// searchNo stay unchanged.
		String keyword = et_keyword.getText().toString().trim();
		if (TextUtils.isEmpty(keyword)) {
			TipUtil.showShort(context, "请输入搜索关键字");
			return;
		}
		// Bumping searchNo before the new requests makes every callback still in flight from an
		// earlier search see a mismatched no and return without touching found or pending.
		searchNo++;
		results.clear();
		adapter.notifyDataSetChanged();
		found = new ArrayList<List<JctdTopicListResBean>>();
		// pending starts at the number of content types (4); each chain decrements it once through
		// listDone when it ends.
		pending = CONTENT_TYPES.length;
		showLoadingView();
		for (int i = 0; i < CONTENT_TYPES.length; i++) {
			// The bucket for index i is added before loadPage(i) runs, so found.get(index) exists
			// when that chain's responses arrive.
			found.add(new ArrayList<JctdTopicListResBean>());
			loadPage(searchNo, keyword, i, 1);
		}
	}

	/** 请求第 pageNo 页，非空则继续下一页，直到空页 */
	private void loadPage(final int no, final String keyword, final int index, final int pageNo) {
		int contentType = CONTENT_TYPES[index];
		JctdTopicListReqBean bean = new JctdTopicListReqBean();
		bean.setContentType(contentType);
		bean.setPageNo(pageNo);
		bean.setSiteId(ConfigUtil.getSiteId());
		// Type 40 is queried on the news list endpoint; the other types use the topic list
		// endpoint.
		String url = contentType == 40 ? Constants.URL.QUERY_NEWS_LIST : Constants.URL.QUERY_TOPIC_LIST;
		HttpUtil.postBean(url, bean, new ServerResponseHandler<JctdTopicListResBean>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, List<JctdTopicListResBean> response) {
				// A stale response from an earlier search is ignored without calling listDone,
				// because pending has already been reset for the current search.
				if (no != searchNo) {
					return;
				}
				if (response == null || response.isEmpty()) {
					listDone();
					return;
				}
				for (JctdTopicListResBean item : response) {
					String text = textOf(item);
					// Matching is a case-sensitive substring test; an item with neither title nor
					// description is skipped.
					if (text != null && text.contains(keyword)) {
						found.get(index).add(item);
					}
				}
				// The next page is requested only after this one is filtered, so one type's pages
				// are fetched one at a time, e.g. pages 1, 2 and 3, then an empty page 4 ends the
				// chain.
				loadPage(no, keyword, index, pageNo + 1);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (no != searchNo) {
					return;
				}
				super.onFailure(statusCode, headers, responseString, throwable);
				// A failed page ends that type's chain early; matches already collected from its
				// earlier pages are still kept.
				listDone();
			}
		});
	}

	/** 标题为空时（论坛帖子）用内容代替 */
	private static String textOf(JctdTopicListResBean bean) {
		return TextUtils.isEmpty(bean.getTitle()) ? bean.getDescription() : bean.getTitle();
	}

	private void listDone() {
		// Pre-decrement: with 4 chains the first three calls leave pending at 3, 2 and 1 and
		// return, and only the fourth reaches zero and merges.
		if (--pending > 0) {
			return;
		}
		hideLoadingView();
		// Concatenates the buckets in CONTENT_TYPES order (0, 10, 21, 40), whatever order the
		// chains finished in.
		for (List<JctdTopicListResBean> list : found) {
			results.addAll(list);
		}
		adapter.notifyDataSetChanged();
		if (results.isEmpty()) {
			TipUtil.showShort(context, "没有找到相关内容");
		}
	}

	/**
	 * Reads results directly; rows are reused through convertView, and each row shows the matched
	 * text and the label AppUtil gives for the content type.
	 */
	private class ResultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return results.size();
		}

		@Override
		public Object getItem(int position) {
			return results.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_search_result, null);
			}
			TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			JctdTopicListResBean bean = results.get(position);
			tv_title.setText(textOf(bean));
			tv_type.setText(AppUtil.getContentType(bean.getContentType()));
			return convertView;
		}
	}
}
