/*
 * Fills in and submits a visitor pass for the user's current house. initData shows the configured
 * site and the building-plus-house name. A click on the submit button checks the visitor name,
 * builds a visitor bean from the text fields and radio buttons, and posts it. The button's
 * progress state tracks the request, and when the button reports load complete the activity
 * returns RESULT_OK and closes.
 */
package com.brivivel.linquan.ui.activity.record;

import com.brivivel.linquan.app.Constants;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.bean.JctdCommonResponseBean;
import com.brivivel.linquan.bean.JctdVisitorMngBean;
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.http.ServerResponseHandler;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.common.utils.TipUtil;
import com.brivivel.linquan.ui.base.BaseActivity;
import com.brivivel.linquan.view.progressbutton.ActionProcessButton;
import com.brivivel.linquan.view.progressbutton.ProcessButton;

import java.util.List;

import org.apache.http.Header;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 访客
 * 
 */
@ContentView(R.layout.visit_record)
public class VisitWriteActivity extends BaseActivity implements
		View.OnClickListener {

	@InjectView(R.id.site)
	private TextView site;
	@InjectView(R.id.house)
	private TextView house;
	@InjectView(R.id.visit_name)
	private EditText visit_name;
	@InjectView(R.id.visit_purpose)
	private EditText visit_purpose;
	@InjectView(R.id.kaiche_yes)
	private RadioButton kaiche_yes;
	@InjectView(R.id.male)
	private RadioButton male;
	@InjectView(R.id.btn_submit)
	private ActionProcessButton btn_submit;
	@InjectView(R.id.action_bar_title)
	private TextView action_bar_title;

	@Override
	protected void initData() {
		action_bar_title.setText("访客通行");
		site.setText(ConfigUtil.getSite());
		// Building and house names are joined with no separator.
		house.setText(ConfigUtil.getBuilding() + ConfigUtil.getHouse());
	}

	/**
	 * 提交访客信息.
	 */
	private void submitData() {
		// 姓名
		String name = visit_name.getText().toString();
		// The name is the only required field; when it is empty the field shakes, a tip shows and
		// nothing is sent.
		if (TextUtils.isEmpty(name)) {
			YoYo.with(Techniques.Shake).playOn(visit_name);
			TipUtil.showShort(context, "请输入访客姓名");
		} else { 
			// 访客目的
			String goal = visit_purpose.getText().toString();
			// TextUtils.isEmpty is true for both null and "", so an empty purpose is sent as an
			// empty string rather than null.
			if (TextUtils.isEmpty(goal)) { 
				goal = new String("");  // 如果goal里面的内容为null
			} 
			
			JctdVisitorMngBean bean = new JctdVisitorMngBean();
			bean.setSiteId(ConfigUtil.getSiteId());
			bean.setHouseId(ConfigUtil.getHouseId());
			bean.setUserId(ConfigUtil.getUserId()); 
			bean.setVisitorName(name);
			// The car flag is simply whether the "yes" radio is checked; any other state counts as
			// no car.
			bean.setCar(kaiche_yes.isChecked());
			// Gender code is 1 when the male radio is checked and 2 otherwise.
			bean.setGender(male.isChecked() ? 1 : 2);
			bean.setGoal(goal);
			// The loading state stays until a callback sets complete or error.
			btn_submit.setState(ProcessButton.ButtonState.loading);
			HttpUtil.postBean(Constants.URL.VISITOR_RECORD, bean,  
					new ServerResponseHandler<JctdCommonResponseBean>() {

						public void onSuccess(int statusCode, Header[] headers,
								List<JctdCommonResponseBean> response) {
							JctdCommonResponseBean bean = response.get(0);
							if (bean.getStatus()) {
								btn_submit.setState(ProcessButton.ButtonState.complete);
							} else {
								btn_submit.setState(ProcessButton.ButtonState.error);
							}
						}

						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							btn_submit.setState(ProcessButton.ButtonState.error);
						}
					});
		}
	}

	@Override
	protected void setListener() {
		btn_submit.setOnClickListener(this);
		// Closing happens here rather than in onSuccess, so the activity finishes only after the
		// button reports load complete.
		btn_submit.setOnLoadCompleteListener(new ProcessButton.OnLoadCompleteListener() {

			public void onLoadComplete() {
				setResult(RESULT_OK, null);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Every click delivered to this listener submits; only the submit button is registered
		// with it.
		submitData();
	}

}
