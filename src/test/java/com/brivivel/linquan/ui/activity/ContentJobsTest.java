/*
 * Runs the app's content screens end to end under Robolectric: each test logs in, reaches a
 * fragment or activity, acts on its views, and checks both what is drawn and what the server
 * stored, through callServer. Screens load asynchronously, so every check that depends on a
 * response goes through waitUntil, which polls a condition. Tests create their own posts and
 * comments with a System.nanoTime suffix, so that commentAt, serverComment and position find
 * exactly those among the shared seed data. The private helpers read list rows as
 * JctdTopicListResBean or JctdCommentBean and skip any other items.
 */
package com.brivivel.linquan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.AppTestCase;
import com.brivivel.linquan.app.Constants;
import com.brivivel.linquan.bean.JctdCommentBean;
import com.brivivel.linquan.bean.JctdTopicListResBean;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.ui.activity.detail.BBSDetailActivity;
import com.brivivel.linquan.ui.activity.detail.NewsDetailActivity;
import com.brivivel.linquan.ui.activity.detail.ShopDetailActivity;
import com.brivivel.linquan.ui.activity.record.BBSWriteActivity;
import com.brivivel.linquan.ui.fragment.property.ForumFragment;
import com.brivivel.linquan.ui.fragment.property.NewsCommonFragment;
import com.brivivel.linquan.ui.fragment.property.NewsMainFragment;
import com.brivivel.linquan.ui.fragment.property.NewsWuyeFragment;
import com.brivivel.linquan.ui.fragment.property.ShopFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * Content jobs (news, shops, forum, details with comments and votes, writing a post, search) as a
 * user runs them from the main screen, against the replacement server. Seeded content of site 1 is
 * shared with other tests, so counts are checked relative to what the test itself changed.
 */
public class ContentJobsTest extends AppTestCase {

	/**
	 * User ids passed to newPost as the author, plus the site id used for posts in the logged-in
	 * user's site. The tests expect posts by ME to count as the logged-in user's own, since its
	 * detail shows the delete button.
	 */
	private static final int ME = 1, NEIGHBOUR = 2, SITE = 1;

	// ---------------------------------------------------------------- jobs

	@Test
	public void newsTabShowsHeadAdvertsCommunityNewsAndNoticesAndRefreshes() {
		MainActivity main = login(PHONE, PASSWORD);
		NewsMainFragment news = fragment(main.getSupportFragmentManager(), NewsMainFragment.class);
		NewsCommonFragment common = fragment(news.getChildFragmentManager(), NewsCommonFragment.class);
		final ListView list = (ListView) common.getView().findViewById(R.id.list);
		// The list is filled by an asynchronous request, so the checks below only run once it has
		// at least one row.
		waitUntil("community news", () -> list.getCount() > 0);

		ViewPager adverts = (ViewPager) common.getView().findViewById(R.id.pager);
		assertEquals(View.VISIBLE, common.getView().findViewById(R.id.adv_layout).getVisibility());
		assertEquals(2, adverts.getAdapter().getCount());
		assertTrue(texts(adverts).contains("物业费可在线缴纳"));
		// titles keeps only JctdTopicListResBean items, so any non-topic rows such as headers do
		// not upset this ordered comparison.
		assertEquals(asList("小区新能源充电桩启用", "社区健康讲座下周举行"), titles(list));
		View tagged = rowView(list, 0);
		assertEquals(View.VISIBLE, tagged.findViewById(R.id.tag).getVisibility());
		assertEquals(View.GONE, rowView(list, 1).findViewById(R.id.tag).getVisibility());

		// pull down shows what changed on the server (a vote), pull up finds no second page
		final int ups = item(list, 0).getUps();
		// The vote is cast straight on the server as user 2 on content 16, so the screen can only
		// show it after a refresh. The count is captured first because the seeded count is shared
		// with other tests.
		callServer(Constants.URL.TOPIC_CONTENT_UP, JSON.parseObject("{contentId:16,siteId:1,userId:2}"));
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) common.getView().findViewById(R.id.refreshScrollView);
		// The refresh callback is called directly instead of simulating a drag gesture.
		common.onPullDownToRefresh(scroll);
		waitUntil("refreshed news", () -> item(list, 0).getUps() == ups + 1);
		assertEquals(String.valueOf(ups + 1), ((TextView) rowView(list, 0).findViewById(R.id.zan_num)).getText().toString());
		common.onPullUpToRefresh(scroll);
		// A pull-up with no second page ends with this toast, and the two rows already shown must
		// stay.
		waitUntil("no more news", () -> "已经没有更多数据了".equals(lastToast()));
		assertEquals(2, list.getCount());

		NewsWuyeFragment notices = fragment(news.getChildFragmentManager(), NewsWuyeFragment.class);
		final ListView noticeList = ((PullToRefreshListView) notices.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitUntil("property notices", () -> titles(noticeList).contains("3月25日停水通知"));
		assertTrue(titles(noticeList).contains("关于春季绿化养护的通知"));
		assertFalse(titles(noticeList).contains("电梯年检通知")); // 另一个小区的通告

		// position returns -1 when no row matches, and clickRow then fails with "no such row"
		// instead of clicking a wrong row.
		clickRow(noticeList, position(noticeList, t -> t.getContentId() == 14));
		NewsDetailActivity detail = next(main, NewsDetailActivity.class);
		waitUntil("notice detail", () -> "3月25日停水通知".equals(text(detail, R.id.title)));
	}

	@Test
	public void newsDetailShowsContentAndImagesTakesCommentsRepliesDeletesAndVotes() {
		MainActivity main = login(PHONE, PASSWORD);
		NewsMainFragment news = fragment(main.getSupportFragmentManager(), NewsMainFragment.class);
		final ListView list = (ListView) fragment(news.getChildFragmentManager(), NewsCommonFragment.class).getView().findViewById(R.id.list);
		waitUntil("community news", () -> list.getCount() > 0);
		clickRow(list, position(list, t -> t.getContentId() == 15));
		NewsDetailActivity detail = next(main, NewsDetailActivity.class);
		waitUntil("news detail", () -> "社区健康讲座下周举行".equals(text(detail, R.id.title)));
		assertEquals("发布者：社区居委会", text(detail, R.id.from));
		assertEquals(View.GONE, detail.findViewById(R.id.tv_tuji).getVisibility());
		// The article's vote count is read from the screen before voting, so the later checks are
		// relative to it and do not depend on what other tests did.
		final int ups = Integer.parseInt(text(detail, R.id.up_num));

		click(detail, R.id.iv_image);
		BrowsePictureActivity pictures = next(detail, BrowsePictureActivity.class);
		// Image URLs are expected to be absolute, built from the server root plus the seeded file
		// path.
		assertEquals(server.root() + "files/blue.png", pictures.getIntent().getStringArrayExtra("images")[0]);
		assertEquals("会所", pictures.getIntent().getStringArrayExtra("txts")[0]);

		// The nanoTime suffix makes this text unique across tests and runs, so lookups by text hit
		// only this comment.
		String mine = "讲座几点开始？" + System.nanoTime();
		sendComment(detail, mine);
		ListView comments = (ListView) detail.findViewById(R.id.commentListView);
		int at = commentAt(comments, mine);
		assertEquals(View.VISIBLE, rowView(comments, at).findViewById(R.id.tv_delete).getVisibility());

		// reply to it, then a plain comment again
		rowView(comments, at).findViewById(R.id.comment).performClick();
		// Clicking a comment's reply area puts the input into reply mode, shown by a hint naming
		// the comment's author, here the logged-in user.
		String name = ConfigUtil.getUserName();
		assertEquals("回复 " + name + ":", ((EditText) detail.findViewById(R.id.et_comment)).getHint().toString());
		sendComment(detail, "下午两点。" + mine);
		// The reply row shows its text behind the same "reply to name:" prefix as the hint.
		assertEquals("回复 " + name + ":下午两点。" + mine, text(rowView(comments, commentAt(comments, "下午两点。" + mine)), R.id.content));
		sendComment(detail, "谢谢。" + mine);
		// A send after a reply is a plain comment again, so reply mode lasts for one send only.
		assertNull(comment(comments, "谢谢。" + mine).getReplyName());

		// vote my comment up (once), then delete it
		at = commentAt(comments, mine);
		// A new comment starts with no votes, so a single up-click must show 1. A second up or a
		// down is refused with a toast, and neither changes the count.
		TextView upNum = (TextView) rowView(comments, at).findViewById(R.id.up_num);
		upNum.performClick();
		assertEquals("1", upNum.getText().toString());
		upNum.performClick();
		assertEquals("您已经表过态啦", lastToast());
		((TextView) rowView(comments, at).findViewById(R.id.down_num)).performClick();
		assertEquals("您已经表过态啦", lastToast());
		// The vote goes to the server asynchronously, so the stored count is polled.
		waitUntil("comment vote stored", () -> serverComment(15, mine).getIntValue("ups") == 1);
		rowView(comments, at).findViewById(R.id.tv_delete).performClick();
		waitUntil("deleted comment", () -> "删除成功".equals(lastToast()));
		// -1 from commentAt means the row is gone from the list.
		assertEquals(-1, commentAt(comments, mine));
		assertNull(serverComment(15, mine));

		// vote the article up; a second attitude is refused; the count stays on the server
		click(detail, R.id.up_layout);
		// The article count rises on screen at once, without waiting for the server.
		assertEquals(String.valueOf(ups + 1), text(detail, R.id.up_num));
		click(detail, R.id.down_layout);
		assertEquals("您已经表过态啦", lastToast());
		waitUntil("article vote stored", () -> topic(15).getIntValue("ups") == ups + 1);
		// A fresh instance started with the same intent loads the count from the server, which
		// shows the vote was stored and not only drawn.
		NewsDetailActivity again = start(detail.getIntent(), NewsDetailActivity.class);
		waitUntil("reopened detail", () -> String.valueOf(ups + 1).equals(text(again, R.id.up_num)));
	}

	@Test
	public void shopTabListsShopsAndShopDetailShowsImageStripCommentsAndVotes() {
		MainActivity main = login(PHONE, PASSWORD);
		click(main, R.id.ll_maintab_shop);
		ShopFragment shops = fragment(main.getSupportFragmentManager(), ShopFragment.class);
		final ListView list = ((PullToRefreshListView) shops.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// The shop list shows shops of the logged-in site only; the shop checked as absent is
		// expected not to be listed for it.
		waitUntil("shops", () -> titles(list).contains("林泉便利店"));
		assertTrue(titles(list).contains("阿香洗衣"));
		assertFalse(titles(list).contains("翠湖水果店"));
		int at = position(list, t -> t.getContentId() == 11);
		JctdTopicListResBean shop = item(list, at);
		assertEquals("24小时营业，满30元免费送货上门", text(rowView(list, at), R.id.desc));
		assertEquals(String.valueOf(shop.getUps()), text(rowView(list, at), R.id.zan_num));

		clickRow(list, at);
		ShopDetailActivity detail = next(main, ShopDetailActivity.class);
		waitUntil("shop detail", () -> "林泉便利店".equals(text(detail, R.id.action_bar_title)));
		AdapterView<?> strip = (AdapterView<?>) detail.findViewById(R.id.imageListView);
		assertEquals(2, strip.getAdapter().getCount());
		// Clicks the second strip image, position 1, with a view built by the adapter, since the
		// strip may not be laid out.
		strip.performItemClick(strip.getAdapter().getView(1, null, strip), 1, 1);
		BrowsePictureActivity pictures = next(detail, BrowsePictureActivity.class);
		// The picture viewer receives the clicked index and the full list of image URLs.
		assertEquals(1, pictures.getIntent().getIntExtra("index", -1));
		assertEquals(server.root() + "files/green.png", pictures.getIntent().getStringArrayExtra("images")[1]);

		String mine = "东西很全。" + System.nanoTime();
		sendComment(detail, mine);
		ListView comments = (ListView) detail.findViewById(R.id.commentListView);
		// A down vote on the comment goes to the comment only. The article's down count changes
		// only through down_layout, so it rises by exactly one.
		rowView(comments, commentAt(comments, mine)).findViewById(R.id.down_num).performClick();
		click(detail, R.id.down_layout);
		assertEquals(String.valueOf(shop.getDowns() + 1), text(detail, R.id.down_num));
		waitUntil("votes stored", () -> serverComment(11, mine).getIntValue("downs") == 1
				&& topic(11).getIntValue("downs") == shop.getDowns() + 1);

		ShopDetailActivity again = start(detail.getIntent(), ShopDetailActivity.class);
		// Expected good rate after the one extra down vote, by integer division: with 3 ups and 0
		// downs seeded, 3 * 100 / (3 + 0 + 1) = 75, shown as "75%".
		int rate = shop.getUps() * 100 / (shop.getUps() + shop.getDowns() + 1);
		waitUntil("new good rate", () -> (rate + "%").equals(text(again, R.id.goodRate)));
	}

	@Test
	public void forumTabListsPostsWithTagsAndTheAuthorDeletesOneFromItsDetail() {
		// Three posts share the unique text: one in this site with a different type, one in site 2
		// that must not be listed, and the user's own post with two images.
		String txt = "旧书免费送，自取。" + System.nanoTime();
		int help = newPost(NEIGHBOUR, SITE, 12, "借个打气筒。" + txt);
		int elsewhere = newPost(NEIGHBOUR, 2, 11, "另一个小区。" + txt);
		int id = newPost(ME, SITE, 13, txt, "red.png", "green.png");
		MainActivity main = login(PHONE, PASSWORD);
		click(main, R.id.ll_maintab_forum);
		ForumFragment forum = fragment(main.getSupportFragmentManager(), ForumFragment.class);
		final ListView list = forumList(forum);
		waitUntil("forum", () -> position(list, t -> t.getContentId() == id) >= 0);
		// The row tag comes from the post's content type, so types 13 and 12 are expected to show
		// different tags.
		assertEquals("跳蚤市场", text(rowView(list, position(list, t -> t.getContentId() == id)), R.id.forum_tag));
		assertEquals("快来帮忙", text(rowView(list, position(list, t -> t.getContentId() == help)), R.id.forum_tag));
		assertEquals(-1, position(list, t -> t.getContentId() == elsewhere));

		clickRow(list, position(list, t -> t.getContentId() == id));
		BBSDetailActivity detail = next(main, BBSDetailActivity.class);
		waitUntil("post detail", () -> text(detail, R.id.tv_type).equals("跳蚤市场"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_delete).getVisibility());
		AdapterView<?> images = (AdapterView<?>) detail.findViewById(R.id.gv_image);
		assertEquals(2, images.getAdapter().getCount());
		// A null view is passed; the grid click only needs the position.
		images.performItemClick(null, 1, 1);
		assertEquals(server.root() + "files/green.png",
				next(detail, BrowsePictureActivity.class).getIntent().getStringArrayExtra("images")[1]);
		sendComment(detail, "我要一本。" + txt);
		ListView comments = (ListView) detail.findViewById(R.id.commentListView);
		// In the forum detail, reply mode is entered through comment_layout, not through the
		// comment view used in the news detail.
		rowView(comments, commentAt(comments, "我要一本。" + txt)).findViewById(R.id.comment_layout).performClick();
		sendComment(detail, "好的。" + txt);
		// The reply targets the user's own comment, so the reply name is the logged-in user's
		// name.
		assertEquals(ConfigUtil.getUserName(), comment(comments, "好的。" + txt).getReplyName());
		sendComment(detail, "还有别的书。" + txt);
		assertNull(comment(comments, "还有别的书。" + txt).getReplyName());
		click(detail, R.id.up_layout);
		assertEquals("1", text(detail, R.id.up_num));
		waitUntil("vote stored", () -> topic(id).getIntValue("ups") == 1);

		click(detail, R.id.tv_delete);
		// Deleting asks for confirmation in a dialog, and its confirm button is found by its text.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		waitUntil("post deleted", detail::isFinishing);
		assertEquals("删除成功", lastToast());
		// Robolectric does not hand a finished activity's result back on its own, so the detail's
		// result is fed to the main activity, which then drops the deleted row from the list.
		shadowOf(main).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals(-1, position(list, t -> t.getContentId() == id));
		assertNull(topic(id));

		// 已删除的帖子再被打开(例如从别人没刷新的列表)：显示加载失败
		BBSDetailActivity gone = start(detail.getIntent(), BBSDetailActivity.class);
		waitUntil("load failure", () -> texts(gone.getWindow().getDecorView()).contains("加载失败，点击屏幕重新加载"));
		// The same intent is sent to the news detail, so both detail screens are checked for the
		// load-failure text on a post that no longer exists.
		NewsDetailActivity goneNews = start(new Intent(detail.getIntent()).setClass(app(), NewsDetailActivity.class), NewsDetailActivity.class);
		waitUntil("load failure", () -> texts(goneNews.getWindow().getDecorView()).contains("加载失败，点击屏幕重新加载"));
	}

	@Test
	public void writingAForumPostUploadsItsImagesAndTheForumListShowsIt() throws Exception {
		// Three device photos come from the base-class helpers; the test later picks the first and
		// the third.
		List<String> photos = photosOnDevice(copiesOfSeedImages("red.png", "green.png", "blue.png"));
		MainActivity main = login(PHONE, PASSWORD);
		click(main, R.id.ll_maintab_forum);
		ForumFragment forum = fragment(main.getSupportFragmentManager(), ForumFragment.class);
		final ListView list = forumList(forum);
		forum.getView().findViewById(R.id.write).performClick();
		BBSWriteActivity write = next(main, BBSWriteActivity.class);

		AdapterView<?> tags = (AdapterView<?>) write.findViewById(R.id.gv_tag);
		tags.performItemClick(tags.getChildAt(3), 3, 3); // 发起活动
		String txt = "周日上午一起清理楼道杂物。" + System.nanoTime();
		((EditText) write.findViewById(R.id.et_desc)).setText(txt);
		// Two photos are chosen, so the server must store exactly two images for the post.
		pickPhotos(write, photos.get(0), photos.get(2));
		click(write, R.id.btn_submit);
		waitUntil("post sent", write::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());

		// The result is delivered by hand, since Robolectric does not pass it to the main
		// activity, which reacts by reloading the forum list.
		shadowOf(main).receiveResult(write.getIntent(), Activity.RESULT_OK, null);
		waitUntil("new post listed", () -> position(list, t -> txt.equals(t.getDescription())) >= 0);
		JctdTopicListResBean post = item(list, position(list, t -> txt.equals(t.getDescription())));
		// The test expects content type 14 for the tag at position 3.
		assertEquals(14, post.getContentType());
		JSONArray images = topic(post.getContentId()).getJSONArray("contentImg");
		assertEquals(2, images.size());
		// The list's title image is the post's first stored image, and downloading it must return
		// data.
		assertEquals(images.getJSONObject(0).getString("contentImg"), post.getTitleImg());
		assertTrue(fetch(post.getTitleImg()).length > 0);
	}

	@Test
	public void searchFindsTopicsByKeywordAndOpensOne() {
		MainActivity main = login(PHONE, PASSWORD);
		click(main, R.id.ll_search);
		SearchActivity search = next(main, SearchActivity.class);
		((EditText) search.findViewById(R.id.et_keyword)).setText("充电桩");
		click(search, R.id.btn_search);
		final ListView results = (ListView) search.findViewById(R.id.lv_result);
		// Search results arrive asynchronously; an empty list means the request has not come back
		// yet.
		waitUntil("search results", () -> results.getCount() > 0);
		assertEquals(asList("小区新能源充电桩启用"), titles(results));
		clickRow(results, 0);
		NewsDetailActivity detail = next(search, NewsDetailActivity.class);
		// The result row opens the news detail for the matching topic, passing its id as the
		// "contentId" extra.
		assertEquals(16, detail.getIntent().getIntExtra("contentId", 0));

		// 论坛帖子没有标题：按内容查找，结果行显示内容
		((EditText) search.findViewById(R.id.et_keyword)).setText("羽毛球");
		click(search, R.id.btn_search);
		waitUntil("forum post found", () -> results.getCount() > 0);
		assertEquals(1, results.getCount());
		assertEquals("周六上午组织羽毛球活动，会所门口集合。",
				((TextView) results.getAdapter().getView(0, null, results).findViewById(R.id.tv_title)).getText().toString());
		clickRow(results, 0);
		BBSDetailActivity post = next(search, BBSDetailActivity.class);
		// A forum result opens the forum detail instead, again with the id in "contentId".
		assertEquals(4, post.getIntent().getIntExtra("contentId", 0));

		((EditText) search.findViewById(R.id.et_keyword)).setText("没有这个词");
		click(search, R.id.btn_search);
		waitUntil("nothing found", () -> "没有找到相关内容".equals(lastToast()));
		// A search with no hits toasts a message and leaves the result list empty, not showing the
		// previous results.
		assertEquals(0, results.getCount());
	}

	// ---------------------------------------------------------------- rules

	/** Lists and comments page on: the next page follows the last one, none is skipped or repeated. */
	@Test
	public void listsAndCommentsPageWithoutSkippingOrRepeating() {
		List<Integer> mine = new ArrayList<Integer>();
		// Each new id goes to the front, so the list ends newest first, in the order the forum
		// list is expected to show.
		for (int i = 0; i < 12; i++)
			mine.add(0, newPost(NEIGHBOUR, SITE, 19, "分页测试" + i + "-" + System.nanoTime()));
		MainActivity main = login(PHONE, PASSWORD);
		click(main, R.id.ll_maintab_forum);
		ForumFragment forum = fragment(main.getSupportFragmentManager(), ForumFragment.class);
		final ListView list = forumList(forum);
		// The forum's first page holds 10 posts, and they must be the 10 newest just created.
		waitUntil("first page", () -> contentIds(list).size() == 10);
		assertEquals(mine.subList(0, 10), contentIds(list));
		// The callback is called with null, so it must not need the pull view.
		forum.onPullUpToRefresh(null);
		waitUntil("second page", () -> contentIds(list).size() > 10);
		// Older seeded posts may follow on the second page, so only the first 12 rows are
		// compared.
		assertEquals(mine, contentIds(list).subList(0, 12));
		// A set as large as the list proves that no post appears twice across the two pages.
		assertEquals(contentIds(list).size(), new java.util.HashSet<Integer>(contentIds(list)).size());

		// comments of the news detail: 10 a page; of the forum detail: 4 a page, asked as 0, 2, 3...
		int post = mine.get(0);
		// Eleven comments, one more than a news page, added on the server as user 2.
		for (int i = 1; i <= 11; i++)
			callServer(Constants.URL.COMMENT_ADD, JSON.parseObject("{contentId:" + post + ",siteId:1,userId:2,replyId:0,relationship:1,txt:'第" + i + "条'}"));
		Intent intent = new Intent(app(), NewsDetailActivity.class).putExtra("contentId", post);
		NewsDetailActivity news = start(intent, NewsDetailActivity.class);
		ListView comments = (ListView) news.findViewById(R.id.commentListView);
		// The news detail shows 10 comments a page, so 11 comments need a second page holding the
		// last one.
		waitUntil("first comments", () -> comments.getCount() == 10);
		news.onPullUpToRefresh(null);
		waitUntil("more comments", () -> comments.getCount() == 11);
		// Comments are newest first, so the first one added is last, at index 10.
		assertEquals("第1条", comment(comments, 10).getTxt());
		news.onPullUpToRefresh(null);
		waitUntil("no more comments", () -> "没有更多数据了".equals(lastToast()));

		BBSDetailActivity bbs = start(intent.setClass(app(), BBSDetailActivity.class), BBSDetailActivity.class);
		ListView bbsComments = (ListView) bbs.findViewById(R.id.commentListView);
		// The forum detail pages by 4: 4, then 8, then the remaining 3 for 11 in all.
		waitUntil("first forum comments", () -> bbsComments.getCount() == 4);
		bbs.onPullUpToRefresh(null);
		waitUntil("second forum comments", () -> bbsComments.getCount() == 8);
		bbs.onPullUpToRefresh(null);
		waitUntil("last forum comments", () -> bbsComments.getCount() == 11);
		List<String> seen = new ArrayList<String>();
		for (int i = 0; i < 11; i++)
			seen.add(comment(bbsComments, i).getTxt());
		// Newest first again, and 11 distinct texts show that no comment was skipped or repeated.
		assertEquals("第11条", seen.get(0));
		assertEquals("第1条", seen.get(10));
		assertEquals(11, new java.util.HashSet<String>(seen).size());
	}

	/** A refresh whose first page comes back empty empties the list that was shown. */
	@Test
	public void aRefreshThatFindsNothingEmptiesTheShownList() {
		int post = newPost(NEIGHBOUR, SITE, 19, "评论会被删掉。" + System.nanoTime());
		String txt = "马上删。" + System.nanoTime();
		callServer(Constants.URL.COMMENT_ADD, JSON.parseObject("{contentId:" + post + ",siteId:1,userId:2,replyId:0,relationship:1,txt:'" + txt + "'}"));
		MainActivity main = login(PHONE, PASSWORD);
		BBSDetailActivity bbs = start(new Intent(app(), BBSDetailActivity.class).putExtra("contentId", post), BBSDetailActivity.class);
		ListView comments = (ListView) bbs.findViewById(R.id.commentListView);
		waitUntil("comment", () -> comments.getCount() == 1);
		int commentId = serverComment(post, txt).getIntValue("commentId");
		// The comment is deleted on the server behind the screen's back, so only a refresh can
		// show that it is gone.
		callServer(Constants.URL.COMMENT_DELETE, JSON.parseObject("{commentId:" + commentId + ",contentId:" + post + ",siteId:1,userId:2}"));
		bbs.onPullDownToRefresh(null);
		waitUntil("no comments", () -> comments.getCount() == 0);
		// With no comments left, the comment area itself is hidden.
		assertEquals(View.GONE, bbs.findViewById(R.id.comment_layout).getVisibility());

		// 切换到还没有新闻的小区
		NewsMainFragment news = fragment(main.getSupportFragmentManager(), NewsMainFragment.class);
		NewsCommonFragment common = fragment(news.getChildFragmentManager(), NewsCommonFragment.class);
		ListView list = (ListView) common.getView().findViewById(R.id.list);
		waitUntil("community news", () -> list.getCount() > 0);
		// Site 3 is expected to have no news, so the refresh returns an empty first page.
		ConfigUtil.setSiteId(3);
		common.onPullDownToRefresh(null);
		waitUntil("no news", () -> list.getCount() == 0);
	}

	/** Only one's own comments offer 删除, and the server refuses to delete a neighbour's. */
	@Test
	public void onlyOwnCommentsCanBeDeleted() {
		String theirs = "邻居的评论" + System.nanoTime();
		// A comment by user 2 on content 12, which is not the logged-in user's.
		callServer(Constants.URL.COMMENT_ADD, JSON.parseObject("{contentId:12,siteId:1,userId:2,replyId:0,relationship:1,txt:'" + theirs + "'}"));
		login(PHONE, PASSWORD);
		ShopDetailActivity detail = start(new Intent(app(), ShopDetailActivity.class).putExtra("contentId", 12), ShopDetailActivity.class);
		ListView comments = (ListView) detail.findViewById(R.id.commentListView);
		waitUntil("comments", () -> commentAt(comments, theirs) >= 0);
		String mine = "我的评论" + System.nanoTime();
		sendComment(detail, mine);
		// The delete button shows for the user's own comment and is hidden for the neighbour's.
		assertEquals(View.VISIBLE, rowView(comments, commentAt(comments, mine)).findViewById(R.id.tv_delete).getVisibility());
		View delete = rowView(comments, commentAt(comments, theirs)).findViewById(R.id.tv_delete);
		assertEquals(View.GONE, delete.getVisibility());

		delete.performClick(); // 即使点到了，服务器也不删
		waitUntil("refused", () -> "删除失败".equals(lastToast()));
		assertEquals(View.VISIBLE, delete.getVisibility());
		assertTrue(commentAt(comments, theirs) >= 0);
		// The neighbour's comment stays in the list and on the server after the refused delete.
		assertNotNull(serverComment(12, theirs));

		// my own goes, also when the list was reloaded after its row was drawn
		JctdCommentBean shown = comment(comments, mine);
		View row = comments.getAdapter().getView(commentAt(comments, mine), null, comments);
		detail.onPullDownToRefresh(null);
		waitUntil("reloaded", () -> commentAt(comments, mine) >= 0 && comment(comments, mine) != shown);
		row.findViewById(R.id.tv_delete).performClick();
		waitUntil("deleted", () -> "删除成功".equals(lastToast()));
		assertEquals(-1, commentAt(comments, mine));
	}

	/** An empty comment is not sent; a visitor who is not logged in is asked to log in instead. */
	@Test
	public void emptyCommentsAndVisitorsCommentsAreRefused() {
		login(PHONE, PASSWORD);
		Intent intent = new Intent(app(), NewsDetailActivity.class).putExtra("contentId", 16);
		NewsDetailActivity detail = start(intent, NewsDetailActivity.class);
		waitUntil("detail", () -> "小区新能源充电桩启用".equals(text(detail, R.id.title)));
		// Counts every comment of content 16 with one large page, so the count does not depend on
		// paging.
		int before = callServer(Constants.URL.GET_COMMENT, JSON.parseObject("{contentId:16,pageNo:1,pageSize:1000}")).size();
		click(detail, R.id.iv_send);
		settle();
		assertEquals(before, callServer(Constants.URL.GET_COMMENT, JSON.parseObject("{contentId:16,pageNo:1,pageSize:1000}")).size());
		// An empty comment is dropped with no request and no toast.
		assertNull(lastToast());

		// Clears the stored user id and login flag, so the next screen sees a visitor.
		ConfigUtil.setUserId(-1);
		ConfigUtil.setLoginSuccess(false);
		NewsDetailActivity visitor = start(intent, NewsDetailActivity.class);
		((EditText) visitor.findViewById(R.id.et_comment)).setText("游客评论");
		click(visitor, R.id.iv_send);
		// A visitor's send opens a dialog offering to log in, and no comment reaches the server.
		assertNotNull(ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("去登录"));
		settle();
		assertEquals(before, callServer(Constants.URL.GET_COMMENT, JSON.parseObject("{contentId:16,pageNo:1,pageSize:1000}")).size());
	}

	/** A post takes one to four images and needs its text; each lack is refused with the form's message. */
	@Test
	public void aPostWithoutTextOrWithoutImageIsRefused() throws Exception {
		// Five photos, one more than a post may take.
		List<String> photos = photosOnDevice(copiesOfSeedImages("red.png", "green.png", "blue.png", "red.png", "green.png"));
		login(PHONE, PASSWORD);
		BBSWriteActivity write = start(BBSWriteActivity.class);
		pickPhotos(write, photos.toArray(new String[0]));
		// Picking five is refused at once with the limit toast.
		assertEquals("最多只能选择4张图片", lastToast());
		click(write, R.id.btn_submit);
		// Text is checked on submit, so a form with images but no text is refused for the missing
		// text.
		assertEquals("请输入相关细节", lastToast());

		write = start(BBSWriteActivity.class);
		((EditText) write.findViewById(R.id.et_desc)).setText("没有图片的帖子");
		click(write, R.id.btn_submit);
		assertEquals("请至少上传一张图片", lastToast());
		settle();
		// After a refused submit the form stays open.
		assertFalse(write.isFinishing());
	}

	// ---------------------------------------------------------------- helpers

	private static void sendComment(Activity detail, String txt) {
		// Types a comment, sends it, and waits until the list shows it. Any text already in the
		// input is replaced, and any reply mode in effect is used.
		EditText input = (EditText) detail.findViewById(R.id.et_comment);
		input.requestFocus();
		// Robolectric keeps the activity's focus apart from the views', so both are set before
		// sending.
		shadowOf(detail).setCurrentFocus(input); // Robolectric keeps the activity's focus apart from the views'
		input.setText(txt);
		click(detail, R.id.iv_send);
		ListView comments = (ListView) detail.findViewById(R.id.commentListView);
		waitUntil("comment listed", () -> commentAt(comments, txt) >= 0);
		// After a successful send the input is cleared.
		assertEquals("", input.getText().toString());
	}

	/**
	 * Linear scan for the first comment whose text equals txt; returns -1 if none matches.
	 */
	private static int commentAt(ListView comments, String txt) {
		for (int i = 0; i < comments.getCount(); i++)
			if (txt.equals(comment(comments, i).getTxt())) return i;
		return -1;
	}

	/**
	 * Casts the list item at position i to a comment bean.
	 */
	private static JctdCommentBean comment(ListView comments, int i) {
		return (JctdCommentBean) comments.getItemAtPosition(i);
	}

	/**
	 * Looks a comment up by its text through commentAt.
	 */
	private static JctdCommentBean comment(ListView comments, String txt) {
		return comment(comments, commentAt(comments, txt));
	}

	/**
	 * Reads up to 1000 comments of the content in one request and returns the first whose "txt"
	 * matches, or null when none does, which the tests use to check deletion.
	 */
	private static JSONObject serverComment(int contentId, String txt) {
		for (Object o : callServer(Constants.URL.GET_COMMENT, JSON.parseObject("{contentId:" + contentId + ",pageNo:1,pageSize:1000}")))
			if (txt.equals(((JSONObject) o).getString("txt"))) return (JSONObject) o;
		return null;
	}

	/**
	 * Queries one topic by id and returns its first record, or null when the server returns none,
	 * as after deletion.
	 */
	private static JSONObject topic(int contentId) {
		JSONArray found = callServer(Constants.URL.QUERY_TOPIC_CONTENT, JSON.parseObject("{contentId:" + contentId + "}"));
		return found.isEmpty() ? null : found.getJSONObject(0);
	}

	/** Creates a forum post on the server (as another device would) and returns its id. */
	private static int newPost(int userId, int siteId, int type, String txt, String... images) {
		// Builds the add request with a fixed houseId of 1 and the given images. The call must
		// report status true.
		JSONObject bean = new JSONObject();
		bean.put("siteId", siteId);
		bean.put("houseId", 1);
		bean.put("userId", userId);
		bean.put("contentType", type);
		bean.put("txt", txt);
		bean.put("contentImgList", images);
		assertTrue(callServer(Constants.URL.TOPIC_CONTENT_ADD, bean).getJSONObject(0).getBooleanValue("status"));
		// The add call does not return the new id, so it is looked up in the author's first page
		// of content by its text. This relies on the text being unique and the post being on that
		// first page.
		for (Object o : callServer(Constants.URL.QUERY_USER_CONTENT, JSON.parseObject("{userId:" + userId + ",pageNo:1}")))
			if (txt.equals(((JSONObject) o).getString("txt"))) return ((JSONObject) o).getIntValue("contentId");
		// Fails the calling test if the new post cannot be found.
		throw new AssertionError("post not found");
	}

	/**
	 * Downloads a URL fully into memory, reading 4096 bytes at a time until read returns no more
	 * bytes. The stream is closed by try-with-resources.
	 */
	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
			return out.toByteArray();
		}
	}

	@SuppressWarnings("unchecked")
	private static <F extends Fragment> F fragment(FragmentManager fm, Class<F> cls) {
		Object[] found = new Object[1];
		waitUntil(cls.getSimpleName(), () -> {
			// getFragments may return null before any fragment is added, so it is checked first.
			if (fm.getFragments() != null)
				for (Fragment f : fm.getFragments())
					if (cls.isInstance(f) && f.getView() != null) found[0] = f;
			return found[0] != null;
		});
		return (F) found[0];
	}

	private static ListView forumList(ForumFragment forum) {
		// The pull-to-refresh wrapper holds the actual ListView, which is what the tests read and
		// click.
		return ((PullToRefreshListView) forum.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	private static JctdTopicListResBean item(AdapterView<?> list, int position) {
		// Casts a list item to a topic bean, with no type check.
		return (JctdTopicListResBean) list.getItemAtPosition(position);
	}

	private static int position(AdapterView<?> list, Predicate<JctdTopicListResBean> p) {
		// Returns the first topic row accepted by p, or -1. Rows that are not topic beans are
		// skipped, so a header never matches.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof JctdTopicListResBean && p.test(item(list, i))) return i;
		return -1;
	}

	private static List<String> titles(AdapterView<?> list) {
		// Collects the titles of topic rows only, in list order.
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof JctdTopicListResBean) out.add(item(list, i).getTitle());
		return out;
	}

	private static List<Integer> contentIds(AdapterView<?> list) {
		// Collects the ids of topic rows only, in list order, for paging and duplicate checks.
		List<Integer> out = new ArrayList<Integer>();
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof JctdTopicListResBean) out.add(item(list, i).getContentId());
		return out;
	}

	/** The row as shown when laid out, else as the adapter makes it (same bindings). */
	private static View rowView(AdapterView<?> list, int position) {
		// getChildAt takes an index among the visible children, so the list position is shifted by
		// the first visible position. Off-screen or not-yet-laid-out rows give null.
		View shown = list.getChildAt(position - list.getFirstVisiblePosition());
		// The fallback builds a fresh row with no convert view, so clicks on it act on the
		// adapter's bindings but not on a view the list shows.
		return shown != null ? shown : list.getAdapter().getView(position, null, (ViewGroup) list);
	}

	private static void clickRow(AdapterView<?> list, int position) {
		// A negative position means the row was not found, which fails here with a clear message.
		assertTrue("no such row", position >= 0);
		// Passes the row's view, position and adapter id, as a real tap would.
		list.performItemClick(rowView(list, position), position, list.getItemIdAtPosition(position));
	}

	private static String text(View root, int id) {
		// Reads the text of a TextView found under root.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static List<String> texts(View view) {
		// Gathers the text of every TextView in the tree, depth first, including subclasses such
		// as buttons and edit fields, so a dialog's or screen's wording can be searched.
		List<String> out = new ArrayList<String>();
		if (view instanceof TextView) out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return out;
	}

	@SafeVarargs
	private static <T> List<T> asList(T... items) {
		return java.util.Arrays.asList(items);
	}
}
