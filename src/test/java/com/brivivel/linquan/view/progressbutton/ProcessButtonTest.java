package com.brivivel.linquan.view.progressbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;

import com.brivivel.linquan.AppTestCase;

public class ProcessButtonTest extends AppTestCase {

	@Test
	public void loadCompleteFiresOnceAfterTheCompleteStateAndNormalRestoresTheText() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ActionProcessButton button = new ActionProcessButton(activity, null);
		button.setText("提交");
		activity.setContentView(button);
		final int[] completed = new int[1];
		button.setOnLoadCompleteListener(new ProcessButton.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete() {
				completed[0]++;
			}
		});

		button.setState(ProcessButton.ButtonState.loading);
		button.setLoadingText("上传图片中...");
		assertEquals("上传图片中...", button.getText().toString());
		button.setState(ProcessButton.ButtonState.complete);
		// callers set up what the listener needs right after setState(complete)
		assertEquals(0, completed[0]);
		waitUntil("the load-complete callback", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return completed[0] > 0;
			}
		});
		settle();
		assertEquals(1, completed[0]);

		button.setState(ProcessButton.ButtonState.error);
		assertTrue(button.isClickable());
		button.setState(ProcessButton.ButtonState.normal);
		assertEquals("提交", button.getText().toString());
	}
}
