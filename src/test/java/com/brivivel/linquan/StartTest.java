package com.brivivel.linquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivivel.iquanlin.R;
import com.brivivel.linquan.common.utils.AppUtil;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.common.utils.MD5Util;
import com.brivivel.linquan.ui.activity.LoginActivity;
import com.brivivel.linquan.ui.activity.MainActivity;
import com.brivivel.linquan.ui.activity.NewFeatureActivity;
import com.brivivel.linquan.ui.activity.SplashActivity;

/**
 * The app's start as its host runs it: the launcher activity SplashActivity, then each screen it
 * opens. Each screen reached is printed with its visible text and saved as target/screens/*.png.
 * The README's start command runs this class.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestCase {

	private final List<String> screens = new ArrayList<String>();

	/** Start of the screenshot names of the running test */
	private String run;

	@Test
	public void firstRunShowsTheNewFeaturePagesThenTheLoginDialogThenTheLoginScreen() {
		run = "first-run";
		SplashActivity splash = show(start(SplashActivity.class));
		NewFeatureActivity feature = show(next(splash, NewFeatureActivity.class));
		ViewPager pager = (ViewPager) feature.findViewById(R.id.pager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		print("登录提示", dialog.getWindow().getDecorView());
		clickText(dialog.getWindow().getDecorView(), "去登录");
		show(next(feature, LoginActivity.class));
		assertEquals("[SplashActivity, NewFeatureActivity, LoginActivity]", screens.toString());
		assertEquals(AppUtil.getVersionCode(), ConfigUtil.getVersionCode());
	}

	@Test
	public void returningUserIsLoggedInAutomaticallyAndGetsTheMainScreen() {
		run = "returning-user";
		ConfigUtil.setVersionCode(AppUtil.getVersionCode());
		ConfigUtil.setUserId(1);
		ConfigUtil.setUserPhone(PHONE);
		ConfigUtil.setUserPassword(MD5Util.encode(PASSWORD));
		ConfigUtil.setHouseBindStatus(true);
		ConfigUtil.setSiteId(1);
		ConfigUtil.setHouseId(1);

		SplashActivity splash = show(start(SplashActivity.class));
		MainActivity main = next(splash, MainActivity.class);
		settle();
		show(main);
		assertEquals("[SplashActivity, MainActivity]", screens.toString());
		assertTrue(ConfigUtil.isLoginSuccess());
	}

	private <T extends Activity> T show(T activity) {
		String name = activity.getClass().getSimpleName();
		screens.add(name);
		View root = activity.getWindow().getDecorView();
		print(name, root);
		save(name, root);
		return activity;
	}

	private static void print(String name, View root) {
		List<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		System.out.println("== " + name + ": " + texts);
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}


	private void save(String name, View root) {
		if (root.getWidth() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, String.format("%s-%d-%s.png", run, screens.size(), name));
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
