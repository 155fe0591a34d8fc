/*
 * Checks login from both sides. A good phone and password must store the user's id, MD5 password
 * digest, login and house flags, house and name in ConfigUtil, and open a main screen whose tabs
 * and sliding menu respond. Missing fields or a wrong password must leave the login screen open
 * with a message.
 */
package com.brivivel.linquan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;

import android.widget.TextView;

import com.brivivel.iquanlin.R;
import com.brivivel.linquan.AppTestCase;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.common.utils.MD5Util;
import com.brivivel.linquan.ui.fragment.MainTypeFragment;

public class LoginActivityTest extends AppTestCase {

	@Test
	public void goodPasswordStoresTheUserAndOpensTheMainScreenWithItsTabsAndMenu() {
		MainActivity main = login(PHONE, PASSWORD);

		assertEquals(Integer.valueOf(1), ConfigUtil.getUserId());
		// The stored password is compared with MD5Util.encode of the typed one, so only its digest
		// is expected in ConfigUtil, never the plain text.
		assertEquals(MD5Util.encode(PASSWORD), ConfigUtil.getUserPassword());
		assertTrue(ConfigUtil.isLoginSuccess());
		assertTrue(ConfigUtil.isHouseBindSuccess());
		assertEquals(Integer.valueOf(1), ConfigUtil.getHouseId());
		assertEquals("张三", ConfigUtil.getUserName());

		for (int tab : new int[] { R.id.ll_maintab_news, R.id.ll_maintab_house, R.id.ll_maintab_forum,
				R.id.ll_maintab_shop }) {
			assertNotNull(main.findViewById(tab));
		}
		// The news tab starts selected. After each click, settle runs before the check so that the
		// tab change has taken effect.
		assertTrue(main.findViewById(R.id.ll_maintab_news).isSelected());
		click(main, R.id.ll_maintab_house);
		settle();
		assertTrue(main.findViewById(R.id.ll_maintab_house).isSelected());

		click(main, R.id.ll_menu);
		settle();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_left_fragment) instanceof MainTypeFragment);
		assertEquals("张三", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
		// Choosing the forum entry must do two things at once: close the menu and select the forum
		// tab.
		click(main, R.id.menu_forum);
		settle();
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertTrue(main.findViewById(R.id.ll_maintab_forum).isSelected());
	}

	@Test
	public void wrongPasswordAndEmptyFieldsKeepTheUserOnTheLoginScreenWithAMessage() {
		final LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_phone, PHONE);
		click(login, R.id.btn_login);
		// Empty fields are refused at once with a toast and no wait. A filled phone with no
		// password gives the password message, and the reverse gives the phone message.
		assertEquals(login.getString(R.string.please_fill_password), lastToast());

		type(login, R.id.et_phone, "");
		type(login, R.id.et_pwd, PASSWORD);
		click(login, R.id.btn_login);
		assertEquals(login.getString(R.string.please_fill_your_phone), lastToast());

		type(login, R.id.et_phone, PHONE);
		type(login, R.id.et_pwd, "not-the-password");
		click(login, R.id.btn_login);
		// A wrong password needs an answer from the server, so the test waits for the refusal
		// toast. It then checks that the screen is not finishing, nothing was started and no login
		// was stored.
		waitUntil("the refusal", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "手机号或密码错误".equals(lastToast());
			}
		});
		settle();
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(ConfigUtil.isLoginSuccess());
	}
}
