/*
 * Shows a dialog telling the user that a feature needs login, and offers to open LoginActivity or
 * to cancel.
 */
package com.brivivel.linquan.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.brivivel.linquan.ui.activity.LoginActivity;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;

/**
 * 公共对话框
 */
public class DialogUtils {

	/** 需要登录的功能：提示去登录 */
	public static void showLoginTipDialog(final Activity activity) {
		final NiftyDialogBuilder builder = NiftyDialogBuilder.getInstance(activity);
		// Tapping outside also cancels, with the same effect as the second button.
		builder.withTitle("提示").withMessage("该功能需要登录后才能使用，马上去登录吧")
				.isCancelableOnTouchOutside(true).withDuration(400)
				.withEffect(Effectstype.SlideBottom).withButton1Text("去登录")
				.withButton2Text("取消").setButton1Click(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog is dismissed before LoginActivity starts; the calling
						// activity stays in the back stack.
						builder.dismiss();
						activity.startActivity(new Intent(activity, LoginActivity.class));
					}
				}).setButton2Click(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						builder.dismiss();
					}
				}).show();
	}
}
