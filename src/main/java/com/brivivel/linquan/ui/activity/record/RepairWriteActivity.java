/*
 * Collects a property repair request (title, an optional expected repair date, a description, and
 * images held by the image-writing base class) and posts it to the repair-record endpoint. The
 * date row opens one reusable date picker, whose callback rejects past days and writes the chosen
 * day into the date text view. submitData reads that text back and substitutes today's date when
 * the view still shows the placeholder. The submit button's progress state follows the request:
 * loading while it is pending, then complete or error depending on the first response entry's
 * status.
 */
package com.brivivel.linquan.ui.activity.record;

import com.brivivel.linquan.app.Constants;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.bean.JctdCommonResponseBean;
import com.brivivel.linquan.bean.JctdRepairMngBean;
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.http.ServerResponseHandler;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.common.utils.TipUtil;
import com.brivivel.linquan.ui.base.BaseImageWriteActivity;
import com.brivivel.linquan.view.progressbutton.ProcessButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 物业报修
 * 
 */
@ContentView(R.layout.wuye_maintain_write)
public class RepairWriteActivity extends BaseImageWriteActivity implements
		DatePickerDialog.OnDateSetListener {

	/**
	 * Created on the first tap of the date row and reused afterwards, so later openings show the
	 * last picked day instead of resetting to today.
	 */
	DatePickerDialog dateDialog;
	@InjectView(R.id.et_title)
	private EditText et_title;
	@InjectView(R.id.tv_date)
	private TextView tv_date;
	@InjectView(R.id.et_desc)
	private EditText et_desc;
	@InjectView(R.id.date_layout)
	private View date_layout;

	@Override
	protected void initData() {
		super.initData();
		action_bar_title.setText("物业报修");
	}

	@Override
	protected void setListener() {
		super.setListener();
		// Registers this activity as the listener; its onClick also forwards to the base class, so
		// the date row opens the picker.
		date_layout.setOnClickListener(this);
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	protected void submitData() {
		String title = et_title.getText().toString();
		String date = tv_date.getText().toString();
		String desc = et_desc.getText().toString();
		// An empty description stops the submit with a shake and a tip, and nothing is posted.
		if (TextUtils.isEmpty(desc)) {
			YoYo.with(Techniques.Shake).playOn(et_desc);
			TipUtil.showShort(context, "请输入保修的相关细节");
		} else {
			// The placeholder text means no date was picked, so today's date in yyyy-MM-dd form is
			// sent instead.
			if (date.equals("期望维修时间...")) {
				date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System
						.currentTimeMillis()));
			}
			JctdRepairMngBean bean = new JctdRepairMngBean();
			bean.setSiteId(ConfigUtil.getSiteId());
			bean.setHouseId(ConfigUtil.getHouseId());
			bean.setUserId(ConfigUtil.getUserId());
			bean.setTitle(title);
			bean.setRepairTime(date);
			bean.setDescription(desc);
			// The image list is taken as it stands at this moment; any image not yet in it is not
			// sent.
			bean.setContentImgList(uploadedImageUrlList);
			btn_submit.setText("正在提交内容...");
			btn_submit.setState(ProcessButton.ButtonState.loading);
			HttpUtil.postBean(Constants.URL.REPAIR_RECORD, bean,
					new ServerResponseHandler<JctdCommonResponseBean>() {

						public void onSuccess(int statusCode, Header[] headers,
								List<JctdCommonResponseBean> response) {
							// Only the first element of the parsed response decides success;
							// get(0) on an empty list throws.
							JctdCommonResponseBean bean = response.get(0);
							if (bean.getStatus()) {
								btn_submit.setState(ProcessButton.ButtonState.complete);
							} else {
								btn_submit.setState(ProcessButton.ButtonState.error);
							}
						}

						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							// Lets the shared handler run its default failure handling before the
							// button switches to its error state.
							super.onFailure(statusCode, headers,
									responseString, throwable);
							btn_submit.setState(ProcessButton.ButtonState.error);
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.date_layout:
			showDatePicker();
			break;

		default:
			break;
		}
	}

	@Override
	protected boolean readyForSubmit() {
		// Checks the title first, then the description; only the first empty field is shaken and
		// announced, and true is returned only when both hold text.
		boolean ready = false;
		String title = et_title.getText().toString();
		if (TextUtils.isEmpty(title)) {
			YoYo.with(Techniques.Shake).playOn(et_title);
			TipUtil.showShort(context, "请输入报修的标题");
		} else {
			String desc = et_desc.getText().toString();
			if (TextUtils.isEmpty(desc)) {
				YoYo.with(Techniques.Shake).playOn(et_desc);
				TipUtil.showShort(context, "请输入保修的相关细节");
			} else {
				ready = true;
			}
		}
		return ready;
	}

	private void showDatePicker() {
		if (dateDialog == null) {
			// 初使化时间
			final Calendar cal = Calendar.getInstance();
			dateDialog = new DatePickerDialog(context, this,
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH));
		}
		dateDialog.show();
	}

	/**
	 * 日期控件的事件
	 */
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// monthOfYear is zero-based, so month index 2 and day 5 become "year-3-5"; neither part is
		// zero-padded.
		String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
		Calendar cal = Calendar.getInstance();
		// Calendar.getInstance keeps the current time of day and only the date fields change, so
		// picking today yields a moment close to now. The 10-second margin lets today through,
		// while any earlier day is rejected with a tip.
		cal.set(year, monthOfYear, dayOfMonth);
		if (cal.getTimeInMillis() < System.currentTimeMillis() - 10000) {
			TipUtil.showShort(context, "请选择正确的日期");
		} else {
			tv_date.setText(date);
		}
	}

}
