/*
 * Runs the service tab as a logged-in user. Tests open the tab, pick services by grid position,
 * fill and submit the write screens, then read the results back from record tabs, list screens and
 * detail screens. Some first create rows directly through callServer. Record tabs are read as the
 * txt of each group bean, and other lists as the concatenated TextView texts of each row. Texts
 * stamped with System.nanoTime keep one run's rows apart from another's, and asynchronous answers
 * are awaited with waitUntil lambdas rather than asserted at once.
 */
package com.brivivel.linquan.ui.fragment.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.AppTestCase;
import com.brivivel.linquan.app.Constants;
import com.brivivel.linquan.bean.JctdQueryServiceResBean;
import com.brivivel.linquan.bean.JctdVisitorMngBean;
import com.brivivel.linquan.bean.service.JctdCarpoolAddBean;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.ui.activity.BillListActivity;
import com.brivivel.linquan.ui.activity.BrowseImageActivity;
import com.brivivel.linquan.ui.activity.CarpoolListActivity;
import com.brivivel.linquan.ui.activity.MainActivity;
import com.brivivel.linquan.ui.activity.SiteWallActivity;
import com.brivivel.linquan.ui.activity.detail.BillDetailActivity;
import com.brivivel.linquan.ui.activity.detail.CarpoolDetailActivity;
import com.brivivel.linquan.ui.activity.detail.NewsDetailActivity;
import com.brivivel.linquan.ui.activity.record.CarpoolWriteActivity;
import com.brivivel.linquan.ui.activity.record.ComplainWriteActivity;
import com.brivivel.linquan.ui.activity.record.PraiseWriteActivity;
import com.brivivel.linquan.ui.activity.record.RepairWriteActivity;
import com.brivivel.linquan.ui.activity.record.VisitWriteActivity;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/** The service tab and the services it opens, as a logged-in user runs them, against the replacement server. */
public class ServiceJobsTest extends AppTestCase {

	/** Opens the service tab of the main screen. */
	private static HouseFragment serviceTab(MainActivity main) {
		click(main, R.id.ll_maintab_house);
		settle();
		// The tab's content is the fragment held in ll_tab_content, read after the click has
		// settled.
		return (HouseFragment) main.getSupportFragmentManager().findFragmentById(R.id.ll_tab_content);
	}

	private static PropertyFragment records(HouseFragment tab, int page) {
		// The page is selected and settled before instantiateItem, which then gives the pager's
		// fragment for that page. The first test's texts show 0 is visitors, 1 repairs, 2 praises
		// and 3 complaints.
		ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.pager);
		pager.setCurrentItem(page);
		settle();
		return (PropertyFragment) pager.getAdapter().instantiateItem(pager, page);
	}

	private static PullToRefreshExpandableListView list(PropertyFragment records) {
		return (PullToRefreshExpandableListView) records.getView().findViewById(R.id.expandlist);
	}

	private static String[] groups(PropertyFragment records) {
		// Each text ends with a newline, which split drops at the end. A tab with no records still
		// yields one empty element, because "".split("\n") has length 1.
		return texts(records).split("\n");
	}

	/** The record texts a records tab shows, newest first. */
	private static String texts(PropertyFragment records) {
		ExpandableListAdapter adapter = list(records).getRefreshableView().getExpandableListAdapter();
		StringBuilder s = new StringBuilder();
		// A null adapter, before the first load, yields the empty string.
		for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++)
			s.append(((JctdQueryServiceResBean) adapter.getGroup(i)).getTxt()).append('\n');
		return s.toString();
	}

	private static String texts(View view) {
		// A TextView contributes its text plus one space, and groups are walked depth first in
		// child order. Other views add nothing, so a row with texts A and B reads "A B ".
		if (view instanceof TextView)
			return ((TextView) view).getText() + " ";
		StringBuilder s = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			s.append(texts(((ViewGroup) view).getChildAt(i)));
		return s.toString();
	}

	private static void waitForText(final PropertyFragment records, final String text) {
		waitUntil("record " + text, () -> texts(records).contains(text));
	}

	/** Opens service number {@code item} of the grid and starts the screen it opens. */
	private static <T extends Activity> T open(MainActivity main, HouseFragment tab, int item, Class<T> cls) {
		GridView grid = (GridView) tab.getView().findViewById(R.id.gv_service);
		// The click uses the grid's child at that index, so the item must already be laid out as a
		// child.
		grid.performItemClick(grid.getChildAt(item), item, 0);
		return next(main, cls);
	}

	/** Waits until the write screen closes with RESULT_OK and hands its result to the main screen. */
	private static void finishInto(MainActivity main, final Activity write) {
		// After the write screen finishes with RESULT_OK, main receives that result through its
		// shadow, with the write screen's own intent as the request.
		waitUntil("the write screen to close", () -> write.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());
		shadowOf(main).receiveResult(write.getIntent(), Activity.RESULT_OK, null);
	}

	private static void fill(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void sendVisitor(String name) {
		// A visitor on site 1, house 1, for user 1 with gender 1, created straight on the server.
		// The test fails unless status is true.
		JctdVisitorMngBean bean = new JctdVisitorMngBean();
		bean.setSiteId(1);
		bean.setHouseId(1);
		bean.setUserId(1);
		bean.setVisitorName(name);
		bean.setGender(1);
		assertTrue(callServer(Constants.URL.VISITOR_RECORD, bean).getJSONObject(0).getBooleanValue("status"));
	}

	/** The text views of each row the list shows, one string per row. */
	private static List<String> rows(ListView list) {
		// The wrapped adapter is read so that pull-to-refresh header views are left out and index
		// 0 is the first data row.
		ListAdapter adapter = list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			rows.add(texts(adapter.getView(i, null, list)));
		return rows;
	}

	private static void waitForRow(final ListView list, final String text) {
		waitUntil("a row " + text, () -> rows(list).toString().contains(text));
	}

	/** The view the list's adapter makes for the first row with the text, with the row's listeners. */
	private static View row(ListView list, String text) {
		int i = 0;
		// Stops at the first row containing the text. If no row does, get runs past the end and
		// throws IndexOutOfBoundsException.
		while (!rows(list).get(i).contains(text))
			i++;
		return list.getAdapter().getView(i, null, list);
	}

	private static CarpoolDetailActivity detail(int carpoolingId) {
		// Opens the detail for a carpool id directly, without the list, and waits until its detail
		// text is non-empty.
		CarpoolDetailActivity detail = start(new Intent(app(), CarpoolDetailActivity.class).putExtra("carpoolingId", carpoolingId),
				CarpoolDetailActivity.class);
		waitUntil("carpool " + carpoolingId, () -> !text(detail, R.id.car_detail).isEmpty());
		return detail;
	}

	private static ListView billList(ViewPager pager, int tab) {
		// Page 0 holds all bills and page 1 the unpaid ones, as the bill test's checks show.
		BillListFragment fragment = (BillListFragment) pager.getAdapter().instantiateItem(pager, tab);
		return ((PullToRefreshListView) fragment.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	@Test
	public void serviceTabShowsTheHouseAndTheRecordsOfItsTabs() {
		MainActivity main = login(PHONE, PASSWORD);
		HouseFragment tab = serviceTab(main);
		assertEquals("当前社区：林泉花园", text(main, R.id.tv_city_site));
		assertEquals("当前房屋：1号楼101", text(main, R.id.tv_buiding_house));
		assertEquals("您的帐号：" + PHONE, text(main, R.id.tv_phone));
		// Each record tab loads on its own, so each one is awaited by a text it must contain.
		waitForText(records(tab, 0), "访客：李四（男，驾车）探亲");
		waitForText(records(tab, 1), "厨房水龙头漏水");
		waitForText(records(tab, 2), "保安王师傅热心帮忙搬运家具");
		waitForText(records(tab, 3), "楼道照明经常不亮");
		assertTrue(texts(records(tab, 1)).indexOf("卫生间门锁损坏") < 0); // house 3's repair
	}

	@Test
	public void recordsPageOnWithoutSkippingAndRefreshStartsOver() {
		String stamp = "翻页" + System.nanoTime() + "-";
		// Twelve new visitors are the twelve newest records. Page 1 shows numbers 12 down to 3,
		// and page 2 adds 2 and 1 at indexes 10 and 11. The "（" after each number stops stamp+1
		// from matching stamp+10, 11 or 12.
		for (int i = 1; i <= 12; i++)
			sendVisitor(stamp + i);
		MainActivity main = login(PHONE, PASSWORD);
		PropertyFragment visitors = records(serviceTab(main), 0);
		waitForText(visitors, stamp + 12);
		assertEquals(10, groups(visitors).length);
		assertTrue(groups(visitors)[9].contains(stamp + 3 + "（"));
		// Each pass loads page 2 and then refreshes back to ten rows. The second pass shows the
		// refresh reset the paging, so load-more again brings numbers 2 and 1.
		for (int pass = 0; pass < 2; pass++) { // the second pass after a refresh
			visitors.onPullUpToRefresh(list(visitors));
			waitForText(visitors, stamp + 2 + "（");
			assertTrue(groups(visitors)[10].contains(stamp + 2 + "（"));
			assertTrue(groups(visitors)[11].contains(stamp + 1 + "（"));
			visitors.onPullDownToRefresh(list(visitors));
			waitUntil("the first page again", () -> groups(visitors).length == 10);
			assertTrue(groups(visitors)[0].contains(stamp + 12 + "（"));
		}
	}

	@Test
	public void visitorPassIsSentAndShowsInTheVisitorRecords() {
		MainActivity main = login(PHONE, PASSWORD);
		HouseFragment tab = serviceTab(main);
		PropertyFragment visitors = records(tab, 0);
		// Waiting for any visitor record first means the tab has loaded before the new one is
		// added.
		waitForText(visitors, "访客：");
		VisitWriteActivity visit = open(main, tab, 0, VisitWriteActivity.class);
		assertEquals("林泉花园", text(visit, R.id.site));
		// A submit with no name only toasts. Once name, purpose and female are set, the screen
		// finishes and the record reads as name, gender in brackets, then purpose.
		click(visit, R.id.btn_submit);
		assertEquals("请输入访客姓名", lastToast());
		String name = "王五" + System.nanoTime();
		fill(visit, R.id.visit_name, name);
		fill(visit, R.id.visit_purpose, "送快递");
		click(visit, R.id.female);
		click(visit, R.id.btn_submit);
		finishInto(main, visit);
		waitForText(visitors, "访客：" + name + "（女）送快递");
	}

	@Test
	public void repairPraiseAndComplaintGoWithTheirImagesIntoTheirRecordTabs() {
		// Three seed images are copied onto the device. The repair takes two, the praise one and
		// the complaint all three.
		List<String> photos = photosOnDevice(copiesOfSeedImages("red.png", "green.png", "blue.png"));
		MainActivity main = login(PHONE, PASSWORD);
		HouseFragment tab = serviceTab(main);
		String stamp = "" + System.nanoTime();

		RepairWriteActivity repair = open(main, tab, 1, RepairWriteActivity.class);
		fill(repair, R.id.et_title, "门铃坏了" + stamp);
		fill(repair, R.id.et_desc, "按了不响");
		click(repair, R.id.date_layout);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Three days ahead is accepted. The label shows year-month-day without zero padding,
		// adding 1 to MONTH because Calendar counts months from 0.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 3);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the date callback before the label is read.
		ShadowLooper.idleMainLooper();
		String date = day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH);
		assertEquals(date, text(repair, R.id.tv_date));
		pickPhotos(repair, photos.get(0), photos.get(1));
		click(repair, R.id.btn_submit);
		finishInto(main, repair);
		waitForText(records(tab, 1), "门铃坏了" + stamp + "：按了不响（预约 " + date + "）");

		PraiseWriteActivity praise = open(main, tab, 4, PraiseWriteActivity.class);
		fill(praise, R.id.et_title, "保洁阿姨" + stamp);
		fill(praise, R.id.et_desc, "楼道很干净");
		pickPhotos(praise, photos.get(0));
		click(praise, R.id.btn_submit);
		finishInto(main, praise);
		waitForText(records(tab, 2), "保洁阿姨" + stamp + "：楼道很干净");

		ComplainWriteActivity complain = open(main, tab, 3, ComplainWriteActivity.class);
		fill(complain, R.id.et_title, "噪音" + stamp);
		fill(complain, R.id.et_desc, "夜里装修");
		pickPhotos(complain, photos.toArray(new String[0]));
		click(complain, R.id.btn_submit);
		finishInto(main, complain);
		waitForText(records(tab, 3), "噪音" + stamp + "：夜里装修");
	}

	@Test
	public void writeScreensRefuseEmptyFieldsNoImageAndAPastDate() {
		// Each write screen refuses in a fixed order: title, then details, then at least one
		// image.
		RepairWriteActivity repair = start(RepairWriteActivity.class);
		click(repair, R.id.btn_submit);
		assertEquals("请输入报修的标题", lastToast());
		fill(repair, R.id.et_title, "窗户");
		click(repair, R.id.btn_submit);
		assertEquals("请输入保修的相关细节", lastToast());
		fill(repair, R.id.et_desc, "关不上");
		click(repair, R.id.btn_submit);
		assertEquals("请至少上传一张图片", lastToast());
		click(repair, R.id.date_layout);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		// Yesterday is refused with a toast, and the date label keeps its placeholder.
		day.add(Calendar.DAY_OF_MONTH, -1);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("请选择正确的日期", lastToast());
		assertEquals("期望维修时间...", text(repair, R.id.tv_date));
		for (Class<? extends Activity> cls : Arrays.asList(PraiseWriteActivity.class, ComplainWriteActivity.class)) {
			Activity write = start(cls);
			click(write, R.id.btn_submit);
			assertEquals("请输入标题", lastToast());
			fill(write, R.id.et_title, "标题");
			click(write, R.id.btn_submit);
			assertEquals("请输入相关细节", lastToast());
			fill(write, R.id.et_desc, "细节");
			click(write, R.id.btn_submit);
			assertEquals("请至少上传一张图片", lastToast());
		}
		CarpoolWriteActivity carpool = start(CarpoolWriteActivity.class);
		// Toasts are reset so that the null check below shows the empty start and end points
		// raised no toast.
		ShadowToast.reset();
		click(carpool, R.id.btn_submit); // the empty start point only shakes
		fill(carpool, R.id.start_point, "北门");
		click(carpool, R.id.btn_submit); // so does the empty end point
		assertEquals(null, lastToast());
		fill(carpool, R.id.end_point, "地铁站");
		click(carpool, R.id.btn_submit);
		assertEquals("请至少上传一张图片", lastToast());
		settle();
		assertFalse(repair.isFinishing() || carpool.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // a missing photo decodes to nothing
	public void submitRetriedAfterAFailedImageUploadSendsEachImageOnce() {
		List<String> photos = photosOnDevice(copiesOfSeedImages("red.png", "green.png"));
		login(PHONE, PASSWORD);
		CarpoolWriteActivity write = start(CarpoolWriteActivity.class);
		String stamp = "重试" + System.nanoTime();
		fill(write, R.id.start_point, stamp);
		fill(write, R.id.end_point, "望京");
		pickPhotos(write, photos.get(0), photos.get(1));
		// Moving the second photo away makes its upload fail after the first one. Once it is
		// restored, the second submit must still give a carpool with exactly two images, not
		// three.
		File second = new File(photos.get(1)), away = new File(photos.get(1) + ".away");
		assertTrue(second.renameTo(away)); // gone from the device: its upload fails
		click(write, R.id.btn_submit);
		waitUntil("the failed upload", () -> "第2张图片上传失败,请重试".equals(lastToast()));
		assertTrue(away.renameTo(second));
		click(write, R.id.btn_submit);
		waitUntil("the write screen to close", () -> write.isFinishing());
		// The first row of the site 1 list must be this carpool.
		JSONObject carpool = callServer(Constants.URL.CARPOOL_LIST, new JSONObject().fluentPut("siteId", 1)).getJSONObject(0);
		assertEquals(stamp, carpool.getString("startPoint"));
		JSONObject detail = callServer(Constants.URL.CARPOOL_DETAIL, carpool).getJSONObject(0); // by the row's carpoolingId
		assertEquals(2, detail.getJSONArray("imgList").size());

		CarpoolWriteActivity again = start(CarpoolWriteActivity.class); // the thumbnails of those uploads are still there
		fill(again, R.id.start_point, stamp + "又");
		fill(again, R.id.end_point, "望京");
		pickPhotos(again, photos.get(0), photos.get(1));
		// With the second file moved away again, this new screen must still report image 2 as
		// failing, so the earlier uploads of the same paths are not counted as done.
		assertTrue(second.renameTo(away));
		ShadowToast.reset();
		click(again, R.id.btn_submit);
		waitUntil("the failed upload", () -> "第2张图片上传失败,请重试".equals(lastToast()));
	}

	@Test
	public void siteWallShowsTheCommunitysNotesAndTakesANewOne() {
		MainActivity main = login(PHONE, PASSWORD);
		SiteWallActivity wall = open(main, serviceTab(main), 2, SiteWallActivity.class);
		ListView list = ((PullToRefreshListView) wall.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitForRow(list, "今晚8点会所有电影放映！");
		assertFalse(rows(list).toString().contains("明早有人一起晨跑吗？")); // site 2's
		// add(null) opens the note dialog. Its button and input reuse the ids of the rename
		// dialog.
		wall.add(null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_modify_name).performClick(); // empty: only shakes
		settle();
		assertTrue(dialog.isShowing());
		// 已满 40 字时在末尾再打一个字：这个字被去掉，光标留在末尾
		EditText input = (EditText) dialog.findViewById(R.id.et_modify_name);
		// At the 40-character limit the counter reads 0/40.
		String full = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十";
		input.setText(full);
		input.setSelection(40);
		input.getText().insert(40, "多");
		assertEquals(full, input.getText().toString());
		assertEquals(40, input.getSelectionStart());
		assertEquals("0/40", ((TextView) dialog.findViewById(R.id.tv_num)).getText().toString());
		String note = "楼下快递柜满了" + System.nanoTime();
		input.setText(note);
		dialog.findViewById(R.id.btn_modify_name).performClick();
		// The trailing space matches the end of the note's TextView in the row text. The new note
		// must be the first row.
		waitForRow(list, note + " ");
		assertFalse(dialog.isShowing());
		assertTrue(rows(list).get(0).contains(note));
	}

	@Test
	public void carpoolIsPublishedWithImagesPagedShownInItsDetailAndDeletedByItsOwner() throws Exception {
		List<String> photos = photosOnDevice(copiesOfSeedImages("red.png", "green.png", "blue.png"));
		String stamp = "路线" + System.nanoTime() + "-";
		// Ten carpools by user 2, plus the one published here, make eleven, one more than a page.
		// After the refresh, page 1 holds the new one and 10 down to 2, and page 2 adds 1 at index
		// 10.
		for (int i = 1; i <= 10; i++) {
			JctdCarpoolAddBean bean = new JctdCarpoolAddBean();
			bean.setSiteId(1);
			bean.setUserId(2);
			bean.setStartPoint(stamp + i + "号");
			bean.setEndPoint("西直门");
			assertTrue(callServer(Constants.URL.CARPOOL_ADD, bean).getJSONObject(0).getBooleanValue("status"));
		}
		MainActivity main = login(PHONE, PASSWORD);
		CarpoolListActivity carpools = open(main, serviceTab(main), 5, CarpoolListActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) carpools.findViewById(R.id.pull_refresh_list);
		ListView list = pull.getRefreshableView();
		waitForRow(list, stamp + "10号");
		carpools.add(null);
		CarpoolWriteActivity write = next(carpools, CarpoolWriteActivity.class);
		fill(write, R.id.start_point, stamp + "新");
		fill(write, R.id.end_point, "望京");
		fill(write, R.id.car_number, "京B00001");
		pickPhotos(write, photos.get(0), photos.get(1));
		click(write, R.id.btn_submit);
		waitUntil("the write screen to close", () -> write.isFinishing());

		carpools.onPullDownToRefresh(pull);
		waitForRow(list, stamp + "新");
		assertEquals(10, rows(list).size());
		assertTrue(rows(list).get(9).contains(stamp + "2号"));
		carpools.onPullUpToRefresh(pull);
		waitForRow(list, stamp + "1号");
		assertTrue(rows(list).get(10).contains(stamp + "1号"));

		list.performItemClick(null, 1, 0); // under the pull-to-refresh header: the new carpool
		CarpoolDetailActivity detail = next(carpools, CarpoolDetailActivity.class);
		ViewPager images = (ViewPager) detail.findViewById(R.id.imagePager);
		waitUntil("the carpool's images", () -> images.getAdapter() != null);
		assertEquals(2, images.getAdapter().getCount());
		assertEquals(stamp + "新", text(detail, R.id.start_point));
		assertEquals("京B00001", text(detail, R.id.car_number));
		// settle lets the pager lay out its pages, so child 0 exists to click.
		settle();
		images.getChildAt(0).performClick();
		BrowseImageActivity browse = next(detail, BrowseImageActivity.class);
		// The image browser receives the urls. The first must be served under the test server's
		// files path and answer HTTP 200.
		String url = browse.getIntent().getStringArrayListExtra("allImagePaths").get(0);
		assertTrue(url.startsWith(server.root() + "files/"));
		assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());

		// The owner sees the delete entry. Deleting closes the detail with a toast, and the
		// refreshed list drops the row.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_delete).getVisibility());
		click(detail, R.id.tv_delete);
		waitUntil("the carpool to be deleted", () -> detail.isFinishing());
		assertEquals("删除成功", lastToast());
		carpools.onPullDownToRefresh(pull);
		waitUntil("the list without it", () -> !rows(list).toString().contains(stamp + "新"));
		CarpoolDetailActivity gone = start(detail.getIntent(), CarpoolDetailActivity.class); // e.g. from a list not yet refreshed
		// The reload prompt is found by gathering every TextView text in the window.
		waitUntil("load failure", () -> texts(gone.getWindow().getDecorView()).contains("加载失败，点击屏幕重新加载"));
	}

	@Test
	public void carpoolCommentsAreAddedRepliedVotedAndDeletedAndTheCarpoolIsVotedOnce() {
		login(PHONE, PASSWORD);
		CarpoolDetailActivity others = detail(2); // user 2's
		// The delete entry is hidden on another user's carpool.
		assertEquals(View.GONE, others.findViewById(R.id.tv_delete).getVisibility());

		CarpoolDetailActivity detail = detail(1); // user 1's, with a comment of user 2
		ListView comments = (ListView) detail.findViewById(R.id.commentListView);
		waitForRow(comments, "明天还有位置吗？");
		// The first vote raises the up count by one at once. Any second vote, here the opposite
		// one, is refused with a toast.
		int ups = Integer.parseInt(text(detail, R.id.up_num));
		click(detail, R.id.up_layout);
		assertEquals("" + (ups + 1), text(detail, R.id.up_num));
		click(detail, R.id.down_layout);
		assertEquals("您已经表过态啦", lastToast());

		View asked = row(comments, "明天还有位置吗？");
		assertEquals(View.GONE, asked.findViewById(R.id.tv_delete).getVisibility());
		asked.findViewById(R.id.comment).performClick();
		EditText input = (EditText) detail.findViewById(R.id.et_comment);
		// Tapping comment on another user's comment turns the input into a reply, with the masked
		// phone in the hint. After one send the input is a plain comment again.
		assertEquals("回复 138****0002:", input.getHint().toString());
		String stamp = "" + System.nanoTime();
		shadowOf(detail).setCurrentFocus(input); // Robolectric's getCurrentFocus() only knows what it is told
		input.setText("还有一个" + stamp);
		click(detail, R.id.iv_send);
		waitForRow(comments, "回复 138****0002:还有一个" + stamp);
		input.setText("顺路" + stamp);
		click(detail, R.id.iv_send);
		waitForRow(comments, " 顺路" + stamp); // a comment of its own, no longer a reply

		// The vote on the comment shows 1 at once. After settle and a pull-down refresh, the
		// server's counts must agree both for the comment and for the carpool vote.
		TextView up = (TextView) row(comments, " 顺路" + stamp).findViewById(R.id.up_num);
		up.performClick();
		assertEquals("1", up.getText().toString());
		settle(); // the votes reach the server
		detail.onPullDownToRefresh((PullToRefreshScrollView) detail.findViewById(R.id.pull_refresh_list));
		waitUntil("the votes from the server", () -> "1".equals(((TextView) row(comments, " 顺路" + stamp)
				.findViewById(R.id.up_num)).getText().toString()) && text(detail, R.id.up_num).equals("" + (ups + 1)));
		// The comment's own delete removes it from the list with a success toast.
		row(comments, " 顺路" + stamp).findViewById(R.id.tv_delete).performClick();
		waitUntil("the comment to go", () -> !rows(comments).toString().contains(" 顺路" + stamp));
		assertEquals("删除成功", lastToast());
	}

	@Test
	public void aVoteTappedBeforeTheDetailHasComeIsCounted() {
		login(PHONE, PASSWORD);
		// The arrays run in parallel: at each index i, the screen, extra name, id, button and
		// count view belong together.
		List<Class<? extends Activity>> screens = Arrays.asList(CarpoolDetailActivity.class, CarpoolDetailActivity.class, NewsDetailActivity.class);
		String[] extras = { "carpoolingId", "carpoolingId", "contentId" };
		int[] ids = { 2, 3, 7 }, buttons = { R.id.up_layout, R.id.down_layout, R.id.up_layout }, nums = { R.id.up_num, R.id.down_num, R.id.up_num };
		String[] counts = { "1", "1", "7" }; // one more than the seed's
		for (int i = 0; i < 3; i++) // created: its request is sent, its answer not yet handled
			click(Robolectric.buildActivity(screens.get(i), new Intent(app(), screens.get(i)).putExtra(extras[i], ids[i])).create().get(), buttons[i]);
		settle();
		for (int i = 0; i < 3; i++) {
			// Each detail is reopened fresh and must show the count the server now holds, one
			// above the seed.
			Activity again = start(new Intent(app(), screens.get(i)).putExtra(extras[i], ids[i]), screens.get(i));
			int at = i;
			waitUntil("the vote in the reopened detail", () -> counts[at].equals(text(again, nums[at])));
		}
	}

	/**
	 * 300 lies outside the -128 to 127 range that Integer.valueOf caches, so two boxed 300s are
	 * distinct objects. The user's own new comment must still show delete, while another user's
	 * comment does not.
	 */
	@Test
	public void ownCommentsAreKnownAlsoForAUserIdOutsideTheIntegerCache() {
		ConfigUtil.setUserId(300); // the seeded user 李工
		// Logged in only through ConfigUtil, without the login screen, on site 1.
		ConfigUtil.setSiteId(1);
		ConfigUtil.setLoginSuccess(true);
		CarpoolDetailActivity detail = detail(1);
		EditText input = (EditText) detail.findViewById(R.id.et_comment);
		shadowOf(detail).setCurrentFocus(input);
		String txt = "几点出发" + System.nanoTime();
		input.setText(txt);
		click(detail, R.id.iv_send);
		ListView comments = (ListView) detail.findViewById(R.id.commentListView);
		waitForRow(comments, txt);
		assertEquals(View.VISIBLE, row(comments, txt).findViewById(R.id.tv_delete).getVisibility());
		assertEquals(View.GONE, row(comments, "明天还有位置吗？").findViewById(R.id.tv_delete).getVisibility());
	}

	@Test
	public void billsOfTheHouseShowPaidAndUnpaidApartAndABillsItems() {
		MainActivity main = login(PHONE, PASSWORD);
		BillListActivity bills = open(main, serviceTab(main), 6, BillListActivity.class);
		assertEquals("房屋：北京林泉花园1号楼101", text(bills, R.id.address));
		ViewPager pager = (ViewPager) bills.findViewById(R.id.pager);
		ListView all = billList(pager, 0), unpaid = billList(pager, 1);
		waitForRow(all, "物业费");
		waitForRow(unpaid, "水费");
		// Each row reads as its joined texts. The all list holds four bills, newest first, and the
		// unpaid list must be exactly its first two.
		assertEquals(Arrays.asList(" / 2025 03 水费 ￥49.70 未缴纳 ", " / 2025 03 物业费 ￥130.00 未缴纳 ",
				" / 2025 02 物业费 ￥120.00 已缴纳 ", " / 2025 01 物业费 ￥120.00 已缴纳 "), rows(all));
		assertEquals(rows(all).subList(0, 2), rows(unpaid));
		unpaid.performItemClick(null, 2, 0); // under the pull-to-refresh header: the second bill, chargeId 3
		BillDetailActivity bill = next(bills, BillDetailActivity.class);
		// Three item rows are awaited. The first shows its name and amount, and the total must
		// match the 130.00 the list showed for this bill.
		waitUntil("the bill's items", () -> ((ViewGroup) bill.findViewById(R.id.ll_items)).getChildCount() == 3);
		assertEquals("WY202503-0101", text(bill, R.id.tv_number));
		assertEquals("2025年03月", text(bill, R.id.tv_date));
		assertEquals("未缴纳", text(bill, R.id.tv_status));
		assertEquals("物业管理费 ￥96.00 ", texts(((ViewGroup) bill.findViewById(R.id.ll_items)).getChildAt(0)));
		assertEquals("￥130.00", text(bill, R.id.tv_total));
	}
}
