package com.brivivel.linquan;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.brivivel.common.library.pickphoto.PhotoWallActivity;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.common.http.ClientAccessData;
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

	/** Clicks the view under root whose text is exactly the given one. */
	protected static void clickText(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (((TextView) view).getText().toString().equals(text)) {
				view.performClick();
				return;
			}
		}
		throw new AssertionError("no view with text " + text);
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

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Posts the request bean to the replacement server as the app's http layer does and returns the reply's data array. */
	protected static JSONArray callServer(String url, Object bean) {
		ClientAccessData request = new ClientAccessData();
		request.getParameters().add(bean);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(("param=" + URLEncoder.encode(JSON.toJSONString(request), "UTF-8")).getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = connection.getInputStream(); Scanner reply = new Scanner(in, "UTF-8")) {
				return JSON.parseObject(reply.useDelimiter("\\A").next()).getJSONArray("data");
			}
		} catch (IOException e) {
			throw new AssertionError(url, e);
		}
	}

	/** Stands in for the device's media store: lists the image files that photosOnDevice put on the device. */
	public static class FakeMedia extends ContentProvider {
		static final List<String> files = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String file : files)
				cursor.addRow(new Object[] { file });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Makes the image files the device's photos, listed by its media store, and returns their paths. */
	protected static List<String> photosOnDevice(String... paths) {
		FakeMedia.files.clear();
		FakeMedia.files.addAll(Arrays.asList(paths));
		Robolectric.setupContentProvider(FakeMedia.class, "media");
		return new ArrayList<String>(FakeMedia.files);
	}

	/** Copies the server's seed images (stubs/server/files) into a new temporary folder and returns the copies' paths. */
	protected static String[] copiesOfSeedImages(String... names) {
		try {
			File dir = Files.createTempDirectory("photos").toFile();
			String[] paths = new String[names.length];
			for (int i = 0; i < names.length; i++) {
				File copy = new File(dir, i + names[i]);
				Files.copy(new File("stubs/server/files/" + names[i]).toPath(), copy.toPath());
				paths[i] = copy.getAbsolutePath();
			}
			return paths;
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the add cell of the write screen, picks the photos in the photo wall and confirms. */
	protected static void pickPhotos(Activity write, String... paths) {
		AdapterView<?> grid = (AdapterView<?>) write.findViewById(R.id.main_gridView);
		int add = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
		PhotoWallActivity wall = next(write, PhotoWallActivity.class);
		AdapterView<?> photos = (AdapterView<?>) wall.findViewById(R.id.pickphoto_grid);
		for (String path : paths)
			for (int i = 0; i < photos.getCount(); i++)
				if (path.equals(photos.getItemAtPosition(i))) photos.performItemClick(null, i, i);
		click(wall, R.id.pickphoto_confirm);
		shadowOf(write).receiveResult(wall.getIntent(), shadowOf(wall).getResultCode(), shadowOf(wall).getResultIntent());
		waitUntil("picked photos shown", () -> grid.getChildCount() == Math.min(4, paths.length + 1));
	}
}
