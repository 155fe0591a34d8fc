/*
 * Shows one bill's details. The house and number come from the intent first; then a charge-detail
 * request built from intent extras fills in the date, the status, one row per charge item and a
 * total. loadBill runs from initData and again from loadData when the error tip is tapped. On
 * success the loading dialog is hidden and either a not-found tip or the rows are shown; on
 * failure the error view is shown.
 */
package com.brivivel.linquan.ui.activity.detail;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivel.iquanlin.R;
import com.brivivel.linquan.app.Constants;
import com.brivivel.linquan.bean.service.JctdChargeListReqBean;
import com.brivivel.linquan.bean.service.JctdChargeListResBean;
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.http.ServerResponseHandler;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.common.utils.TipUtil;
import com.brivivel.linquan.ui.base.BaseActivity;

import java.math.BigDecimal;
import java.util.List;

import org.apache.http.Header;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 账单详情：服务端每个收费项目返回一行(subject 项目名、fee 金额)，账单信息在每行重复
 */
@ContentView(R.layout.activity_bill_detail)
public class BillDetailActivity extends BaseActivity {

	@InjectView(R.id.action_bar_title)
	private TextView action_bar_title;

	@InjectView(R.id.tv_house)
	private TextView tv_house;

	@InjectView(R.id.tv_number)
	private TextView tv_number;

	@InjectView(R.id.tv_date)
	private TextView tv_date;

	@InjectView(R.id.tv_status)
	private TextView tv_status;

	@InjectView(R.id.ll_items)
	private LinearLayout ll_items;

	@InjectView(R.id.tv_total)
	private TextView tv_total;

	@Override
	protected void initData() {
		action_bar_title.setText("账单详情");
		String building = getIntent().getStringExtra("building");
		String house = getIntent().getStringExtra("house");
		// Null extras become empty strings, so a missing building or house does not print as the
		// text "null".
		tv_house.setText((building == null ? "" : building) + (house == null ? "" : house));
		tv_number.setText(getIntent().getStringExtra("number"));
		showLoadingView();
		loadBill();
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void loadData() {
		super.loadData();
		// super.loadData has already hidden the error view and shown the loading dialog when the
		// request is re-sent.
		loadBill();
	}

	private void loadBill() {
		JctdChargeListReqBean bean = new JctdChargeListReqBean();
		// Missing int extras default to 0.
		bean.setChargeId(getIntent().getIntExtra("chargeId", 0));
		bean.setUserId(getIntent().getIntExtra("userId", 0));
		bean.setSiteId(getIntent().getIntExtra("siteId", 0));
		bean.setHouseId(getIntent().getIntExtra("houseId", 0));
		bean.setBuilding(getIntent().getStringExtra("building"));
		bean.setHouse(getIntent().getStringExtra("house"));
		bean.setTelephone(getIntent().getStringExtra("telephone"));
		bean.setPassword(ConfigUtil.getUserPassword());
		HttpUtil.postBean(Constants.URL.CHARGE_DETAIL, bean, new ServerResponseHandler<JctdChargeListResBean>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, List<JctdChargeListResBean> response) {
				hideLoadingView();
				if (response == null || response.isEmpty()) {
					TipUtil.showShort(context, "没有查到该账单");
					return;
				}
				showBill(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				hideLoadingView();
				showErrorView();
			}
		});
	}

	private void showBill(List<JctdChargeListResBean> items) {
		// Bill-level fields repeat on every row, so the first row supplies the number, date and
		// status.
		JctdChargeListResBean bill = items.get(0);
		tv_number.setText(bill.getNumber());
		// The month is zero-padded to two digits: month 3 becomes "03" and month 11 stays "11".
		tv_date.setText(bill.getYear() + "年" + (bill.getMonth() < 10 ? "0" : "") + bill.getMonth() + "月");
		// Only status 4 (paid) and status 1 (unpaid) set the label; any other status leaves
		// tv_status as the layout set it.
		if (bill.getStatus() == 4) {
			tv_status.setTextColor(getResources().getColor(R.color.green_complete));
			tv_status.setText("已缴纳");
		} else if (bill.getStatus() == 1) {
			tv_status.setTextColor(getResources().getColor(R.color.red));
			tv_status.setText("未缴纳");
		}
		// Clearing first stops rows from an earlier load from piling up when the bill is reloaded.
		ll_items.removeAllViews();
		BigDecimal total = BigDecimal.ZERO;
		for (JctdChargeListResBean item : items) {
			View row = View.inflate(context, R.layout.item_bill_detail, null);
			((TextView) row.findViewById(R.id.tv_subject)).setText(item.getSubject());
			((TextView) row.findViewById(R.id.tv_fee)).setText("￥" + item.getFee());
			ll_items.addView(row);
			try {
				// BigDecimal keeps the sum exact, e.g. fees "12.50" and "7.5" total "20.00". A fee
				// that is null or not numeric throws here and is left out of the total, while its
				// row is still shown.
				total = total.add(new BigDecimal(item.getFee().trim()));
			} catch (RuntimeException e) {
				// 金额不是数字时不计入合计
			}
		}
		tv_total.setText("￥" + total.toPlainString());
	}
}
