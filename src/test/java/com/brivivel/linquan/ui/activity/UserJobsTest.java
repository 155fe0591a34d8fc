/*
 * Exercises the logged-in user's own screens end to end. Each test first prepares data by calling
 * the server directly through callServer, then logs in and walks the screens with clicks. It waits
 * on toasts and list rows wherever the answer comes back later. register must come first in a
 * test, because phone and userId, which the later helpers and requests read, are set only there.
 * The row helpers read the timeline through its adapter, shifted past header views and ignoring
 * footers.
 */
package com.brivivel.linquan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivivel.common.library.avatar.AvatarChooseActivity;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.AppTestCase;
import com.brivivel.linquan.app.Constants;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.common.utils.MD5Util;
import com.brivivel.linquan.common.utils.SdCardUtil;
import com.brivivel.linquan.ui.activity.detail.BBSDetailActivity;
import com.brivivel.linquan.ui.activity.detail.BillDetailActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

/**
 * The user's own jobs against the replacement server: the records timeline, the user center (name,
 * avatar, its pages) and push message clicks. Each test registers its own user.
 */
public class UserJobsTest extends AppTestCase {

	/**
	 * JUnit creates this folder before each test and removes it after. The avatar test writes its
	 * source photo here.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Shared by all tests. register draws the eight digits after the 137 prefix from it.
	 */
	private static final Random random = new Random();

	/**
	 * The nanosecond clock modulo 1000000, written in base 36, which takes at most four characters
	 * because 36^4 = 1679616 exceeds 999999. Texts built with it keep this test's posts and names
	 * apart from those of earlier runs.
	 */
	private final String tag = Long.toString(System.nanoTime() % 1000000, 36);

	/**
	 * Set by register. Used as the login phone, in house-bind requests and in the telephone push
	 * extra.
	 */
	private String phone;

	/**
	 * The id the server returned at registration. It is sent with every post, comment, delete and
	 * user-info request.
	 */
	private int userId;

	@Test
	public void recordsShowTheUsersPostsWithCommentsPageByPageRefreshAndOpenAPost() {
		register("记录" + tag);
		// Twelve posts are two more than the ten rows of the first page, so page 2 must hold
		// exactly two rows.
		for (int i = 1; i <= 12; i++) {
			addPost("时间线" + tag + "-" + i);
		}
		// The first row of page 1 is the newest post (-12). That post gets the only comment, which
		// is why row 0 later shows a comment and row 1 does not.
		int commented = callServer(Constants.URL.QUERY_USER_CONTENT, obj("userId", userId, "pageNo", 1))
				.getJSONObject(0).getIntValue("contentId");
		callServer(Constants.URL.COMMENT_ADD, obj("userId", userId, "contentId", commented, "txt", "沙发" + tag));

		MainActivity main = login(phone, PASSWORD);
		click(main, R.id.ll_center);
		final UserRecordActivity records = next(main, UserRecordActivity.class);
		final ListView list = (ListView) records.findViewById(R.id.listview);
		// The comment line reads as the author name, a colon and the text. Rows without comments
		// hide their comment list entirely.
		waitForRows(list, 10);
		assertEquals("时间线" + tag + "-12", rowText(list, 0, R.id.txt));
		assertEquals("记录" + tag + ":沙发" + tag, commentText(list, 0));
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.commentListView).getVisibility());

		// 往下滚，头部收起到标题栏高度；回到顶部再展开
		View header = records.findViewById(R.id.header);
		// With a 200px header_height and a 56px action bar, for example, the header must end at
		// translationY -144, leaving exactly the bar's height on screen. The 0.5f tolerance
		// absorbs rounding.
		list.setSelection(5);
		settle();
		assertEquals(-records.getResources().getDimensionPixelSize(R.dimen.header_height) + records.getActionBarHeight(),
				header.getTranslationY(), 0.5f);
		assertEquals(View.INVISIBLE, records.findViewById(R.id.desc).getVisibility());
		list.setSelection(0);
		settle();
		assertEquals(0, header.getTranslationY(), 0.5f);
		assertEquals(View.VISIBLE, records.findViewById(R.id.desc).getVisibility());

		// Page 2 brings the remaining two posts, with the oldest (-1) last at index 11. A third
		// request finds nothing, only toasts, and leaves the count at 12.
		loadMore(list);
		waitForRows(list, 12);
		assertEquals("时间线" + tag + "-1", rowText(list, 11, R.id.txt));
		loadMore(list);
		waitUntil("the end of the list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "没有更多数据啦".equals(lastToast());
			}
		});
		assertEquals(12, rows(list));

		// 刷新从第一页重新开始，之后的“查看更多”接着取第二页
		addPost("时间线" + tag + "-13");
		// There are now 13 posts. After the refresh the list shows -13 down to -4, and page 2 adds
		// -3 to -1, for 13 rows with -1 at index 12. Two quick taps must end on the please-wait
		// toast.
		click(records, R.id.freshImageView);
		click(records, R.id.freshImageView);
		assertEquals("正在帮您刷新数据,请稍候...", lastToast());
		waitUntil("the new post on top", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list) == 10 && ("时间线" + tag + "-13").equals(rowText(list, 0, R.id.txt));
			}
		});
		loadMore(list);
		waitForRows(list, 13);
		assertEquals("时间线" + tag + "-1", rowText(list, 12, R.id.txt));

		// After the refresh, row 1 is post -12, the commented one. Its detail must therefore
		// receive that contentId and show the registered name as the author.
		row(list, 1).findViewById(R.id.detail_layout).performClick();
		final BBSDetailActivity detail = next(records, BBSDetailActivity.class);
		assertEquals(commented, detail.getIntent().getIntExtra("contentId", 0));
		waitUntil("the post's author", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ("记录" + tag).equals(((TextView) detail.findViewById(R.id.from)).getText().toString());
			}
		});
	}

	@Test
	public void refreshThatFindsNoPostsSaysSoAndKeepsTheRowsShown() {
		register("删帖" + tag);
		addPost("唯一" + tag);
		int id = callServer(Constants.URL.QUERY_USER_CONTENT, obj("userId", userId, "pageNo", 1)).getJSONObject(0).getIntValue("contentId");
		MainActivity main = login(phone, PASSWORD);
		click(main, R.id.ll_center);
		UserRecordActivity records = next(main, UserRecordActivity.class);
		ListView list = (ListView) records.findViewById(R.id.listview);
		waitForRows(list, 1);

		// The only post is deleted on the server behind the screen's back, so the refresh gets an
		// empty page. The screen must toast and keep its one old row instead of clearing the list.
		callServer(Constants.URL.TOPIC_CONTENT_DELETE, obj("userId", userId, "contentId", id));
		click(records, R.id.freshImageView);
		waitUntil("the tip", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "暂无数据".equals(lastToast());
			}
		});
		settle();
		assertEquals(1, rows(list));
		assertEquals("唯一" + tag, rowText(list, 0, R.id.txt));
	}

	@Test
	public void userCenterRenamesTheUserAndOpensItsPagesUpdateAndFeedback() {
		register("改名" + tag);
		UserCenterActivity center = openUserCenter().get();

		// The name typed into the dialog is only checked after the dialog closes. It must then
		// appear both in the local ConfigUtil copy and in the server's user info.
		click(center, R.id.modify_name_layout);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_modify_name)).setText("新名" + tag);
		dialog.findViewById(R.id.btn_modify_name).performClick();
		waitUntil("the dialog to close", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !dialog.isShowing();
			}
		});
		assertEquals("新名" + tag, ConfigUtil.getUserName());
		assertEquals("新名" + tag, userInfo().getString("userName"));

		// Each entry is clicked and its screen checked before the next click. The house manager
		// must receive the user's phone and id as extras.
		click(center, R.id.modify_pwd_layout);
		next(center, ModifyPasswordActivity.class);
		click(center, R.id.use_help_layout);
		next(center, NewFeatureActivity.class);
		click(center, R.id.house_mng_layout);
		HouseManagerActivity houses = next(center, HouseManagerActivity.class);
		assertEquals(phone, houses.getIntent().getStringExtra("telephone"));
		assertEquals(userId, houses.getIntent().getIntExtra("userId", 0));

		// Feedback and update checks are only checked for their toast text.
		click(center, R.id.feedback_layout);
		assertEquals("反馈服务暂不可用", lastToast());
		click(center, R.id.check_update_layout);
		assertEquals("已经是最新版本，无需更新", lastToast());
	}

	@Test
	public void emptyNameIsRefusedByTheAppAndABlankOneByTheServer() {
		register("原名" + tag);
		UserCenterActivity center = openUserCenter().get();
		click(center, R.id.modify_name_layout);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		final TextView button = (TextView) dialog.findViewById(R.id.btn_modify_name);
		// With the field empty, the tap changes nothing and the label stays at the confirm text.
		// Two spaces pass the app's check and reach the server. The server's refusal turns the
		// label into the failure text, and the dialog stays open with the old name kept both
		// locally and on the server.
		button.performClick();
		assertEquals("确定", button.getText().toString());

		((EditText) dialog.findViewById(R.id.et_modify_name)).setText("  ");
		button.performClick();
		waitUntil("the refusal", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "失败".equals(button.getText().toString());
			}
		});
		settle();
		assertTrue(dialog.isShowing());
		assertEquals("原名" + tag, ConfigUtil.getUserName());
		assertEquals("原名" + tag, userInfo().getString("userName"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void chosenAvatarIsUploadedStoredAndShownFromTheFileHost() throws Exception {
		register("头像" + tag);
		// A 300x200 all-red PNG in the temporary folder becomes the device's only photo, so the
		// chooser grid must show one item.
		File photo = tmp.newFile("photo.png");
		Bitmap red = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(photo);
		red.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		photosOnDevice(photo.getAbsolutePath());

		ActivityController<UserCenterActivity> controller = openUserCenter();
		final UserCenterActivity center = controller.get();
		click(center, R.id.image_header);
		AvatarChooseActivity chooser = next(center, AvatarChooseActivity.class);
		GridView grid = (GridView) chooser.findViewById(R.id.avatar_grid);
		assertEquals(1, grid.getAdapter().getCount());
		// Picking the photo makes the chooser start UserCenterActivity. Passing that intent to the
		// live controller with newIntent delivers the choice to the same user center, which then
		// uploads it.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent back = shadowOf(chooser).getNextStartedActivity();
		assertEquals(UserCenterActivity.class.getName(), back.getComponent().getClassName());

		controller.newIntent(back);
		waitUntil("the upload", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "头像上传成功".equals(lastToast());
			}
		});
		// The stored avatar url must start with the file host prefix and equal what the server now
		// holds for the user.
		String url = ConfigUtil.getUserImg();
		assertTrue(url, url.startsWith(Constants.URL.QINIU));
		assertEquals(url, userInfo().getString("userImg"));
		// 裁成正方形，从文件服务器取回显示
		waitUntil("the avatar from the file host", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Drawable d = ((ImageView) center.findViewById(R.id.image_header)).getDrawable();
				return d instanceof BitmapDrawable;
			}
		});
		// The shown bitmap is read only once a BitmapDrawable is in place. Its centre pixel must
		// still be clearly red (red above 200, green below 50), allowing for re-encoding and
		// scaling of the pure red source.
		Bitmap shown = ((BitmapDrawable) ((ImageView) center.findViewById(R.id.image_header)).getDrawable()).getBitmap();
		assertEquals(shown.getWidth(), shown.getHeight());
		int middle = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		assertTrue(Color.red(middle) > 200 && Color.green(middle) < 50);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aChosenBackgroundIsShownInTheRecordsAndTheUserCenter() throws Exception {
		// the app keeps a chosen background as bg_image.png in its directory and a setting
		Bitmap blue = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
		blue.eraseColor(Color.BLUE);
		// The file is written and useDefaultBGImage is cleared in the config preferences before
		// login, so both screens find them when they load.
		FileOutputStream out = new FileOutputStream(SdCardUtil.getAppDirectory() + "/bg_image.png");
		blue.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		app().getSharedPreferences("config", 0).edit().putBoolean("useDefaultBGImage", false).commit();

		MainActivity main = login(PHONE, PASSWORD);
		click(main, R.id.ll_center);
		UserRecordActivity records = next(main, UserRecordActivity.class);
		click(records, R.id.bar_setting);
		UserCenterActivity center = next(records, UserCenterActivity.class);
		// Each background is checked on its own, until the centre pixel of its bitmap equals
		// Color.BLUE exactly. A drawable that is not a BitmapDrawable counts as not yet shown.
		for (final ImageView background : new ImageView[] { (ImageView) records.findViewById(R.id.header_picture),
				(ImageView) center.findViewById(R.id.iv_personal_bg) }) {
			waitUntil("the chosen background", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					Drawable d = background.getDrawable();
					Bitmap shown = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
					return shown != null && shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == Color.BLUE;
				}
			});
		}
	}

	@Test
	public void pushOpensTheNewsTheBillOfTheCurrentHouseOrTheHouseManager() {
		// The varargs are read in threes as siteId, building and house, so two houses are bound.
		// After login, house id 3 must be the current one.
		register("推送" + tag, 1, "2号楼", "201", 2, "A栋", "1801");
		login(phone, PASSWORD);
		assertEquals(Integer.valueOf(3), ConfigUtil.getHouseId());
		// Screens started during login are drained, so started() below only sees what each push
		// opens.
		drainStarted();

		// A push carrying only contentId opens the news detail for that id, from the application
		// context.
		push("contentId", "15");
		final com.brivivel.linquan.ui.activity.detail.NewsDetailActivity news = started(
				com.brivivel.linquan.ui.activity.detail.NewsDetailActivity.class);
		assertEquals(15, news.getIntent().getIntExtra("contentId", 0));
		waitUntil("the news title", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "社区健康讲座下周举行".equals(((TextView) news.findViewById(R.id.title)).getText().toString());
			}
		});

		// A bill for the current house (houseId 3) and this user opens its detail. A bill for the
		// other house (houseId 5) only toasts which house it came from and opens the house
		// manager, with the user's id and phone, so the user can switch.
		pushBill(6, 3, 1, "2号楼", "201", userId);
		final BillDetailActivity bill = started(BillDetailActivity.class);
		waitUntil("the bill total", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "￥110.00".equals(((TextView) bill.findViewById(R.id.tv_total)).getText().toString());
			}
		});

		pushBill(7, 5, 2, "A栋", "1801", userId);
		assertEquals("账单信息来源于《A栋1801》，请切换房屋查看", lastToast());
		HouseManagerActivity houses = started(HouseManagerActivity.class);
		assertEquals(userId, houses.getIntent().getIntExtra("userId", 0));
		assertEquals(phone, houses.getIntent().getStringExtra("telephone"));
	}

	@Test
	public void pushOfAnotherUsersBillOrWithoutItsKeysOpensNothing() {
		register("推送" + tag, 1, "2号楼", "201");
		login(phone, PASSWORD);
		drainStarted();
		// None of these three pushes may start a screen. The first names another user (userId +
		// 1000). The second has no houseId or number. The third still lacks the siteId, building,
		// house and telephone keys that pushBill sends.
		pushBill(6, 3, 1, "2号楼", "201", userId + 1000);
		push("chargeId", "6", "userId", String.valueOf(userId));
		push("chargeId", "6", "userId", String.valueOf(userId), "houseId", "3", "number", "N6");
		settle();
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	// ---------------------------------------------------------------- helpers

	/** Registers a new user (phone, userId) and binds it to houses given as siteId, building, house. */
	private void register(String name, Object... houses) {
		// 137 followed by eight zero-padded random digits gives an eleven-digit phone, e.g. 42
		// gives 13700000042.
		phone = "137" + String.format("%08d", random.nextInt(100000000));
		// The activation code is requested first and read back through server.smsCode for the
		// registration call, which sends the MD5Util digest of the password.
		callServer(Constants.URL.GET_ACTIVE_CODE, obj("telephone", phone));
		userId = callServer(Constants.URL.MEMBER_REGIST, obj("telephone", phone, "password", MD5Util.encode(PASSWORD),
				"activeCode", server.smsCode(phone), "username", name)).getJSONObject(0).getIntValue("userId");
		// houses is read in triples, so its length must be a multiple of three. Each triple binds
		// the user to that house with role 1.
		for (int i = 0; i < houses.length; i += 3) {
			callServer(Constants.URL.HOUSE_BIND, obj("telephone", phone, "password", MD5Util.encode(PASSWORD),
					"siteId", houses[i], "building", houses[i + 1], "house", houses[i + 2], "role", 1));
		}
	}

	private void addPost(String txt) {
		// Posts on site 1 with contentType 11. The test fails unless the server answers status
		// true.
		assertTrue(callServer(Constants.URL.TOPIC_CONTENT_ADD, obj("userId", userId, "siteId", 1, "contentType", 11, "txt", txt))
				.getJSONObject(0).getBooleanValue("status"));
	}

	private JSONObject userInfo() {
		// The server's current record of the user. Used to confirm that renames and avatar uploads
		// reached it, beyond the local ConfigUtil copy.
		return callServer(Constants.URL.QUERY_USER_INFO, obj("userId", userId)).getJSONObject(0);
	}

	/**
	 * Builds a request body from alternating key, value arguments. Keys must be Strings and the
	 * count must be even, because kv[i + 1] is read for every key.
	 */
	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	/** Logs the user in and opens the user center the way the user does: 我的, then 设置 */
	private ActivityController<UserCenterActivity> openUserCenter() {
		MainActivity main = login(phone, PASSWORD);
		click(main, R.id.ll_center);
		UserRecordActivity records = next(main, UserRecordActivity.class);
		click(records, R.id.bar_setting);
		// The started intent is taken from the records screen and checked before the user center
		// is built from it. The controller is returned so that a test can later deliver newIntent
		// to the same instance.
		Intent intent = shadowOf(records).getNextStartedActivity();
		assertEquals(UserCenterActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(UserCenterActivity.class, intent).setup();
	}

	/**
	 * Copies alternating key, value strings into the message extras. It then calls
	 * dealWithCustomAction on the click handler that PushAgent holds for the application, so the
	 * app's own handling decides what opens.
	 */
	private static void push(String... kv) {
		UMessage msg = new UMessage();
		for (int i = 0; i < kv.length; i += 2) {
			msg.extra.put(kv[i], kv[i + 1]);
		}
		PushAgent.getInstance(app()).getNotificationClickHandler().dealWithCustomAction(app(), msg);
	}

	private void pushBill(int chargeId, int houseId, int siteId, String building, String house, int user) {
		// A complete bill push. number is N followed by the chargeId (e.g. N6), and telephone is
		// the registered phone.
		push("chargeId", String.valueOf(chargeId), "userId", String.valueOf(user), "houseId", String.valueOf(houseId),
				"siteId", String.valueOf(siteId), "number", "N" + chargeId, "building", building, "house", house,
				"telephone", phone);
	}

	private static void drainStarted() {
		// The loop body is empty because each getNextStartedActivity call removes one intent. The
		// loop ends once none remain.
		while (shadowOf(app()).getNextStartedActivity() != null) {
		}
	}

	/** The activity that the last step started (it must be of this class), started. */
	private static <T extends Activity> T started(Class<T> cls) {
		// Pushes start screens from the application context. The intent is therefore read from the
		// application's shadow and must carry FLAG_ACTIVITY_NEW_TASK.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return start(intent, cls);
	}

	private static int rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// A missing adapter counts as zero rows. Otherwise header and footer views are subtracted,
		// so the load-more footer is never counted as a post.
		return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static void waitForRows(final ListView list, final int n) {
		waitUntil(n + " rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list) == n;
			}
		});
	}

	/** The timeline row at the position, made by the screen's adapter */
	private static View row(ListView list, int position) {
		// The position is shifted past header views so that position 0 is the first post. The
		// adapter builds a fresh view with no recycled one.
		int at = position + list.getHeaderViewsCount();
		return list.getAdapter().getView(at, null, list);
	}

	private static String rowText(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	private static String commentText(ListView list, int position) {
		ListView comments = (ListView) row(list, position).findViewById(R.id.commentListView);
		assertEquals(View.VISIBLE, comments.getVisibility());
		// Fails unless the row's comment list is visible, then returns the text of its first
		// comment.
		return ((TextView) comments.getAdapter().getView(0, null, comments).findViewById(R.id.txt)).getText().toString();
	}

	/** Taps “查看更多” at the end of the timeline */
	private static void loadMore(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// The footer is the adapter's last item, and its first child is the tappable load-more
		// view.
		ViewGroup footer = (ViewGroup) adapter.getView(adapter.getCount() - 1, null, list);
		footer.getChildAt(0).performClick();
	}
}
