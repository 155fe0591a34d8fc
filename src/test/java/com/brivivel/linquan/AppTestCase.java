package com.brivivel.linquan;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.brivivel.iquanlin.R;
import com.brivivel.linquan.stub.ReplacementServer;
import com.brivivel.linquan.ui.activity.LoginActivity;
import com.brivivel.linquan.ui.activity.MainActivity;
import com.brivivel.linquan.view.custom.CustomEditTextView;

/**
 * Runs the app's screens under Robolectric against the replacement server, which is started once
 * on a free loopback port; the system property linquan.server points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/** Seeded users (see stubs/server/seed.json) */
	protected static final String PHONE = "13800000001";
	protected static final String PASSWORD = "123456";

	protected static final ReplacementServer server = startServer();

	private static ReplacementServer startServer() {
		try {
			ReplacementServer s = ReplacementServer.start(0);
			System.setProperty("linquan.server", s.root());
			return s;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs the main looper, letting its clock follow real time, until the condition holds, for at
	 * most ten seconds.
	 */
	protected static void waitUntil(String what, Callable<Boolean> condition) {
		try {
			for (int i = 0; i < 400; i++) {
				ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
				if (condition.call()) {
					return;
				}
				Thread.sleep(25);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
		fail("timed out waiting for " + what);
	}

	/** Lets the main looper run for a while, e.g. so that no further answer arrives. */
	protected static void settle() {
		for (int i = 0; i < 60; i++) {
			ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(new Intent(app(), cls), cls);
	}

	protected static <T extends Activity> T start(Intent intent, Class<T> cls) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits until the activity starts another one of the given class, and starts that one. */
	protected static <T extends Activity> T next(final Activity from, final Class<T> cls) {
		final Intent[] started = new Intent[1];
		waitUntil("start of " + cls.getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent intent = shadowOf(from).getNextStartedActivity();
				while (intent != null && !cls.getName().equals(intent.getComponent().getClassName())) {
					intent = shadowOf(from).getNextStartedActivity();
				}
				started[0] = intent;
				return intent != null;
			}
		});
		return start(started[0], cls);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + id, view);
		view.performClick();
	}

	protected static void type(Activity activity, int id, String text) {
		((CustomEditTextView) activity.findViewById(id)).setText(text);
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs in through the login screen and returns the main screen it opens. */
	protected static MainActivity login(String phone, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_pwd, password);
		click(login, R.id.btn_login);
		return next(login, MainActivity.class);
	}
}
