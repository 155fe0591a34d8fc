package com.brivivel.linquan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.AppTestCase;
import com.brivivel.linquan.app.Constants;
import com.brivivel.linquan.common.utils.AppUtil;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.common.utils.MD5Util;
import com.brivivel.linquan.view.custom.MyLetterListView;

/**
 * The account jobs as a user runs them through the app's screens against the replacement server:
 * register, reset and modify the password, look around as a visitor, choose an area, bind and
 * switch houses, log out.
 */
public class AccountJobsTest extends AppTestCase {

	@Test
	public void registerInThreeStepsCreatesAUserWhoLogsInToTheChosenHouse() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.tv_regist);
		RegistActivity regist = next(login, RegistActivity.class);
		click(regist, R.id.protocol);
		next(regist, ProtocolActivity.class);
		toAccountStep(regist, "1号楼", "102", "0000", R.id.yezhu);

		String phone = "13900000003";
		type(regist, R.id.et_regist_phone, phone);
		click(regist, R.id.btn_get_checkcode);
		waitForToast(app().getString(R.string.tip_send_checkcode));
		waitUntil("countdown", () -> button(regist, R.id.btn_get_checkcode).getText().toString().endsWith("秒后重新获取"));
		edit(regist, R.id.et_regist_checkcode, server.smsCode(phone));
		type(regist, R.id.et_regist_username, "小王");
		type(regist, R.id.et_regist_pwd, "pw0003");
		type(regist, R.id.et_regist_pwd2, "pw0003");
		click(regist, R.id.btn_registe);
		waitUntil("end of registration", () -> regist.isFinishing());

		MainActivity main = login(phone, "pw0003");
		assertEquals("小王", ConfigUtil.getUserName());
		assertEquals(2, ConfigUtil.getHouseId().intValue());
		assertEquals("1号楼102", ConfigUtil.getBuilding() + ConfigUtil.getHouse());
		assertEquals("林泉花园", ((TextView) main.findViewById(R.id.tv_site)).getText().toString());
	}

	@Test
	public void registerRefusesEmptyFieldsAMismatchAWrongCheckCodeAndARegisteredPhone() {
		RegistActivity regist = start(RegistActivity.class);
		toIdentityStep(regist, "1号楼", "102");
		// 身份一步：号码中间四位没填全或不对时不能往下走
		click(regist, R.id.btn_next);
		assertEquals(app().getString(R.string.please_fill_phone), lastToast());
		digits(regist, "9999", R.id.zuke);
		click(regist, R.id.btn_next);
		waitUntil("check refused", () -> "失败".equals(button(regist, R.id.btn_next).getText().toString()));
		settle();
		assertNull(regist.findViewById(R.id.et_regist_phone));
		digits(regist, "0000", R.id.zuke);
		click(regist, R.id.btn_next);
		waitUntil("account step", () -> regist.findViewById(R.id.et_regist_phone) != null);

		// 账户一步：空项和两次密码不一致
		refused(regist, R.string.please_fill_your_phone);
		type(regist, R.id.et_regist_phone, "13977770004");
		refused(regist, R.string.please_fill_check_code);
		edit(regist, R.id.et_regist_checkcode, "123456");
		refused(regist, R.string.please_fill_username);
		type(regist, R.id.et_regist_username, "小李");
		refused(regist, R.string.please_fill_password);
		type(regist, R.id.et_regist_pwd, "pw1");
		refused(regist, R.string.please_confirm_password);
		type(regist, R.id.et_regist_pwd2, "pw2");
		refused(regist, R.string.two_password_not_same);
		// 验证码不对（这个号码从没取过验证码）
		type(regist, R.id.et_regist_pwd2, "pw1");
		click(regist, R.id.btn_registe);
		waitForToast("验证码错误，请重新输入验证码");
		assertFalse(regist.isFinishing());

		// 已注册的号码：提示直接绑定，密码不对时不绑定
		type(regist, R.id.et_regist_phone, PHONE);
		click(regist, R.id.btn_get_checkcode);
		waitUntil("registered-phone dialog", () -> ShadowDialog.getLatestDialog() != null
				&& text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("该号码已经注册，请输入密码直接绑定房屋"));
		assertEquals(View.GONE, regist.findViewById(R.id.regist_layout).getVisibility());
		assertEquals(View.VISIBLE, regist.findViewById(R.id.verify_layout).getVisibility());
		type(regist, R.id.et_verify_pwd, "654321");
		click(regist, R.id.btn_verify);
		waitUntil("wrong password", () -> "密码错误".equals(button(regist, R.id.btn_verify).getText().toString()));
		settle();
		assertFalse(regist.isFinishing());
	}

	@Test
	public void resetPasswordWithTheSmsCodeReplacesTheOldPassword() throws Exception {
		String phone = "13977770001";
		newUser(phone, "old001");
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.tv_forget_pwd);
		ResetPasswordActivity reset = next(login, ResetPasswordActivity.class);
		// 没注册的号码取不到验证码；“码”后不足六个字的短信不填验证码
		type(reset, R.id.et_phone, "13977770009");
		click(reset, R.id.btn_get_checkcode);
		waitUntil("code refused", () -> "失败".equals(button(reset, R.id.btn_get_checkcode).getText().toString()));
		sms("【i圈邻】验证码已发送");
		assertEquals("", text(reset, R.id.et_checkcode));
		type(reset, R.id.et_phone, phone);
		click(reset, R.id.btn_get_checkcode);
		waitForToast(app().getString(R.string.tip_send_checkcode));
		type(reset, R.id.et_pwd, "new001");
		type(reset, R.id.et_pwd2, "new002");
		edit(reset, R.id.et_checkcode, server.smsCode(phone));
		click(reset, R.id.btn_reset);
		assertEquals("两次密码输入不一致", lastToast());
		edit(reset, R.id.et_checkcode, "x" + server.smsCode(phone));
		type(reset, R.id.et_pwd2, "new001");
		click(reset, R.id.btn_reset);
		waitUntil("wrong code refused", () -> "失败".equals(button(reset, R.id.btn_reset).getText().toString()));
		edit(reset, R.id.et_checkcode, server.smsCode(phone));
		click(reset, R.id.btn_reset);
		waitUntil("reset done", () -> reset.isFinishing());

		LoginActivity again = start(LoginActivity.class);
		type(again, R.id.et_phone, phone);
		type(again, R.id.et_pwd, "old001");
		click(again, R.id.btn_login);
		waitForToast("手机号或密码错误");
		login(phone, "new001");
		assertTrue(ConfigUtil.isLoginSuccess());
	}

	@Test
	public void visitorPicksCityAndCommunityAndSeesItsMainScreenWithoutLogin() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.tv_visit);
		VisitAreaActivity visit = next(login, VisitAreaActivity.class);
		click(visit, R.id.btn_sure);
		assertEquals(app().getString(R.string.please_choose_city), lastToast());
		click(visit, R.id.community_layout);
		assertEquals(app().getString(R.string.please_choose_city), lastToast());
		choose(visit, R.id.city_layout, "上海", "浦东新区", "翠湖名苑");
		assertEquals("上海浦东新区", ((TextView) visit.findViewById(R.id.city_hint)).getText().toString());
		assertEquals("翠湖名苑", ((TextView) visit.findViewById(R.id.community_hint)).getText().toString());
		click(visit, R.id.btn_sure);
		MainActivity main = next(visit, MainActivity.class);

		assertFalse(ConfigUtil.isLoginSuccess());
		assertEquals(2, ConfigUtil.getSiteId().intValue());
		View root = main.getWindow().getDecorView();
		waitUntil("news of 翠湖名苑", () -> text(root).contains("翠湖社区书画展开幕"));
		assertFalse(text(root).contains("林泉"));
		assertEquals("游客，点此登录", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
		assertEquals("翠湖名苑", ((TextView) main.findViewById(R.id.tv_site)).getText().toString());
		click(main, R.id.ll_maintab_house);
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip.isShowing());
		assertTrue(text(tip.getWindow().getDecorView()).contains("该功能需要登录后才能使用"));
		tip.dismiss();
		click(main, R.id.ll_center);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void chooseAreaHasALetterIndexAndARoomPickKeepsTheChosenCommunity() {
		RegistActivity regist = start(RegistActivity.class);
		click(regist, R.id.btn_next);
		assertEquals(app().getString(R.string.please_choose_city), lastToast());
		click(regist, R.id.room_layout);
		assertEquals(app().getString(R.string.please_choose_community), lastToast());

		click(regist, R.id.city_layout);
		ChooseAreaActivity choose = next(regist, ChooseAreaActivity.class);
		ListView cities = list(choose, "上海");
		TextView overlay = (TextView) choose.findViewById(R.id.overlay);
		touch(choose, "Z");
		assertEquals(View.GONE, overlay.getVisibility());
		touch(choose, "S");
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals("S", overlay.getText().toString());
		assertEquals("上海", name(cities, cities.getSelectedItemPosition()));
		// 选了城市又返回：城市列表和字母索引照旧可用
		pick(choose, "北京");
		list(choose, "朝阳区");
		choose.back(null);
		cities = list(choose, "广州");
		touch(choose, "G");
		assertEquals("广州", name(cities, cities.getSelectedItemPosition()));
		pick(choose, "北京", "朝阳区", "林泉花园", "1号楼", "101");
		returnResult(regist, choose);
		assertEquals("北京朝阳区", ((TextView) regist.findViewById(R.id.city_hint)).getText().toString());
		assertEquals("1号楼101", ((TextView) regist.findViewById(R.id.room_hint)).getText().toString());
		click(regist, R.id.btn_next);
		assertEquals(app().getString(R.string.please_read_protocol_and_agree), lastToast());

		// 只重选房号：从楼栋开始，城市和小区保留
		click(regist, R.id.room_layout);
		choose = next(regist, ChooseAreaActivity.class);
		assertEquals("选择楼栋", ((TextView) choose.findViewById(R.id.action_bar_title)).getText().toString());
		pick(choose, "2号楼", "301");
		returnResult(regist, choose);
		assertEquals("北京朝阳区", ((TextView) regist.findViewById(R.id.city_hint)).getText().toString());
		assertEquals("林泉花园", ((TextView) regist.findViewById(R.id.community_hint)).getText().toString());
		assertEquals("2号楼301", ((TextView) regist.findViewById(R.id.room_hint)).getText().toString());
		assertEquals(4, ConfigUtil.getHouseId().intValue());
		assertEquals(1, ConfigUtil.getSiteId().intValue());
	}

	@Test
	public void bindANewHouseFromHouseManagerAndMakeItCurrent() throws Exception {
		String phone = "13977770002";
		newUser(phone, "bind02");
		login(phone, "bind02");
		HouseManagerActivity manager = houseManager();
		waitUntil("empty house list", () -> manager.<ListView>findViewById(R.id.list).getAdapter() != null);
		assertEquals(0, manager.<ListView>findViewById(R.id.list).getAdapter().getCount());
		click(manager, R.id.btn_add_house);
		BindingHouseActivity binding = next(manager, BindingHouseActivity.class);
		choose(binding, R.id.city_layout, "北京", "朝阳区", "林泉花园", "2号楼", "301");
		((android.widget.CheckBox) binding.findViewById(R.id.cb_agree)).setChecked(true);
		click(binding, R.id.btn_next);
		waitUntil("identity step", () -> binding.findViewById(R.id.tv_front_num) != null);
		assertEquals("139 - 00", ((TextView) binding.findViewById(R.id.tv_front_num)).getText().toString());
		digits(binding, "0000", R.id.zuke);
		click(binding, R.id.btn_next);
		waitUntil("house bound", () -> binding.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(binding).getResultCode());

		shadowOf(manager).receiveResult(binding.getIntent(), Activity.RESULT_OK, null);
		ListView list = manager.findViewById(R.id.list);
		waitUntil("bound house listed", () -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(text(row).startsWith("林泉花园 2号楼301 "));
		row.findViewById(R.id.btn_house_choose).performClick();
		MainActivity main = next(manager, MainActivity.class);
		assertEquals(4, ConfigUtil.getHouseId().intValue());
		click(main, R.id.ll_maintab_house);
		settle();
		assertTrue(text(main.getWindow().getDecorView()).contains("当前房屋：2号楼301"));
	}

	@Test
	public void switchingHousesMakesTheOtherHouseCurrentAlsoAfterTheNextLogin() {
		String phone = "13800000002";
		MainActivity main = login(phone, "654321");
		assertEquals(3, ConfigUtil.getHouseId().intValue());
		HouseManagerActivity manager = houseManager();
		ListView list = manager.findViewById(R.id.list);
		waitUntil("two houses", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text(row).contains("翠湖名苑")) {
				row.findViewById(R.id.btn_house_choose).performClick();
			}
		}
		// 主界面还在下面：它收到新的 intent
		Intent intent = shadowOf(manager).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(manager.isFinishing());
		main.onNewIntent(intent);
		settle();
		assertEquals(5, ConfigUtil.getHouseId().intValue());
		assertEquals(2, ConfigUtil.getSiteId().intValue());
		assertEquals("翠湖名苑", ((TextView) main.findViewById(R.id.tv_site)).getText().toString());
		click(main, R.id.ll_maintab_house);
		settle();
		assertTrue(text(main.getWindow().getDecorView()).contains("当前房屋：A栋1801"));

		login(phone, "654321");
		assertEquals(5, ConfigUtil.getHouseId().intValue());
		assertEquals("A栋1801", ConfigUtil.getBuilding() + ConfigUtil.getHouse());
	}

	@Test
	public void modifyPasswordRefusesAWrongOldPasswordAndAMismatch() throws Exception {
		String phone = "13977770003";
		newUser(phone, "mod003");
		login(phone, "mod003");
		UserCenterActivity center = start(UserCenterActivity.class);
		click(center, R.id.modify_pwd_layout);
		ModifyPasswordActivity modify = next(center, ModifyPasswordActivity.class);
		type(modify, R.id.et_old_pwd, "mod00x");
		type(modify, R.id.et_new_pwd, "mod103");
		type(modify, R.id.et_new_pwd2, "mod103");
		click(modify, R.id.btn_submit);
		assertEquals("原密码输入不正确", lastToast());
		type(modify, R.id.et_old_pwd, "mod003");
		type(modify, R.id.et_new_pwd2, "mod104");
		click(modify, R.id.btn_submit);
		assertEquals("两次密码输入不一致", lastToast());
		type(modify, R.id.et_new_pwd2, "mod103");
		click(modify, R.id.btn_submit);
		waitUntil("password changed", () -> modify.isFinishing());
		assertEquals(MD5Util.encode("mod103"), ConfigUtil.getUserPassword());

		LoginActivity again = start(LoginActivity.class);
		type(again, R.id.et_pwd, "mod003");
		click(again, R.id.btn_login);
		waitForToast("手机号或密码错误");
		login(phone, "mod103");
	}

	@Test
	public void logoutReturnsToLoginAndTheNextStartGoesToLogin() {
		MainActivity main = login(PHONE, PASSWORD);
		click(main, R.id.ll_center);
		UserRecordActivity record = next(main, UserRecordActivity.class);
		click(record, R.id.bar_setting);
		UserCenterActivity center = next(record, UserCenterActivity.class);
		click(center, R.id.btn_logout);
		LoginActivity login = next(center, LoginActivity.class);
		assertTrue(center.isFinishing());
		assertEquals(-1, ConfigUtil.getUserId().intValue());
		assertFalse(ConfigUtil.isLoginSuccess());
		assertEquals(PHONE, ((com.brivivel.linquan.view.custom.CustomEditTextView) login.findViewById(R.id.et_phone)).getText());

		ConfigUtil.setVersionCode(AppUtil.getVersionCode());
		SplashActivity splash = start(SplashActivity.class);
		next(splash, LoginActivity.class);
	}

	// ------------------------------------------------------------------ helpers

	/** Registration: area step (house chosen, agreement ticked) up to the identity step. */
	private static void toIdentityStep(RegistActivity regist, String building, String house) {
		choose(regist, R.id.city_layout, "北京", "朝阳区", "林泉花园", building, house);
		((android.widget.CheckBox) regist.findViewById(R.id.cb_agree)).setChecked(true);
		click(regist, R.id.btn_next);
		waitUntil("identity step", () -> regist.findViewById(R.id.tv_front_num) != null);
	}

	private static void toAccountStep(RegistActivity regist, String building, String house, String middle, int role) {
		toIdentityStep(regist, building, house);
		digits(regist, middle, role);
		click(regist, R.id.btn_next);
		waitUntil("account step", () -> regist.findViewById(R.id.et_regist_phone) != null);
	}

	/** Identity step: the four hidden middle digits of the owner's phone and the role. */
	private static void digits(Activity activity, String middle, int role) {
		int[] boxes = { R.id.et_phone_6, R.id.et_phone_7, R.id.et_phone_8, R.id.et_phone_9 };
		for (int i = 0; i < boxes.length; i++) {
			edit(activity, boxes[i], middle.substring(i, i + 1));
		}
		((RadioButton) activity.findViewById(role)).setChecked(true);
	}

	/** Opens ChooseAreaActivity by the given view, picks the rows and hands its result back. */
	private static void choose(FragmentActivity caller, int opener, String... rows) {
		click(caller, opener);
		ChooseAreaActivity choose = next(caller, ChooseAreaActivity.class);
		pick(choose, rows);
		returnResult(caller, choose);
	}

	private static void pick(ChooseAreaActivity choose, String... rows) {
		for (String row : rows) {
			ListView list = list(choose, row);
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (row.equals(name(list, i))) {
					list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				}
			}
		}
	}

	private static void returnResult(Activity caller, ChooseAreaActivity choose) {
		assertTrue(choose.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		shadowOf(caller).receiveResult(choose.getIntent(), Activity.RESULT_OK, shadowOf(choose).getResultIntent());
	}

	/** The list of the current step once it shows the given row. */
	private static ListView list(final ChooseAreaActivity choose, final String row) {
		final ListView[] found = new ListView[1];
		waitUntil("row " + row, () -> {
			View step = choose.getSupportFragmentManager().findFragmentById(R.id.content).getView();
			ListView list = step == null ? null : (ListView) step.findViewById(R.id.list);
			ListAdapter adapter = list == null ? null : list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				if (row.equals(name(list, i))) {
					found[0] = list;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static String name(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.name)).getText().toString();
	}

	private static void touch(ChooseAreaActivity choose, String letter) {
		MyLetterListView letters = (MyLetterListView) choose.findViewById(R.id.cityLetterListView);
		float y = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(letter) + 0.5f) * letters.getHeight() / 26;
		long now = SystemClock.uptimeMillis();
		letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0));
		letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, y, 0));
	}

	private static HouseManagerActivity houseManager() {
		UserCenterActivity center = start(UserCenterActivity.class);
		click(center, R.id.house_mng_layout);
		return next(center, HouseManagerActivity.class);
	}

	private static void refused(RegistActivity regist, int message) {
		click(regist, R.id.btn_registe);
		assertEquals(app().getString(message), lastToast());
	}

	/** Types into a plain text box, which gets the focus as when the user taps it. */
	private static void edit(Activity activity, int id, String text) {
		EditText box = (EditText) activity.findViewById(id);
		box.requestFocus();
		// Robolectric's activity does not follow the view focus by itself
		shadowOf(activity).setCurrentFocus(box);
		box.setText(text);
	}

	private static TextView button(Activity activity, int id) {
		return (TextView) activity.findViewById(id);
	}

	/** An SMS from 1069 with the text arrives (a GSM deliver PDU, UCS-2) and the main looper handles it. */
	private static void sms(String text) {
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		byte[] head = { 0, 4, 4, (byte) 0x81, 0x01, (byte) 0x96, 0, 8, 0x52, 0x30, 0x10, 0x21, 0x43, 0, 0, (byte) body.length };
		byte[] pdu = Arrays.copyOf(head, head.length + body.length);
		System.arraycopy(body, 0, pdu, head.length, body.length);
		app().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu }));
		ShadowLooper.idleMainLooper();
	}

	private static void waitForToast(final String text) {
		waitUntil("toast " + text, () -> text.equals(lastToast()));
	}

	/** All visible text under the view. */
	private static String text(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append(' ');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(text(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** A user of this test's own, registered straight on the server (check code from its SMS log). */
	private static void newUser(String phone, String password) {
		callServer(Constants.URL.GET_ACTIVE_CODE, new JSONObject().fluentPut("telephone", phone));
		JSONArray reply = callServer(Constants.URL.MEMBER_REGIST, new JSONObject().fluentPut("telephone", phone)
				.fluentPut("activeCode", server.smsCode(phone)).fluentPut("password", MD5Util.encode(password)));
		assertTrue(reply.toString(), reply.getJSONObject(0).getBooleanValue("status"));
	}
}
