/*
 * Lists the user's bound houses, each row showing the site name and the building-plus-house name.
 * A row's choose button switches the app to that house: it writes the house's site, city,
 * building, house and region into ConfigUtil, marks the house as bound, brings MainActivity to the
 * front and finishes the hosting activity. The delete button is hidden on every row.
 */
package com.brivivel.linquan.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.brivivel.iquanlin.R;
import com.brivivel.linquan.bean.JctdBindHouseBean;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.ui.activity.MainActivity;

import java.util.List;

public class BindHouseAdapter extends BaseAdapter {
	
	private Context context;
	List<JctdBindHouseBean> items;
	
	public BindHouseAdapter(Context context, List<JctdBindHouseBean> items) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size() ;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the bean; read the data from items directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_bind_house_list, null);
		}
		TextView siteName = (TextView) convertView.findViewById(R.id.tv_site_name);
		TextView houseName = (TextView) convertView.findViewById(R.id.tv_house_name);
		Button btn_delete = (Button) convertView.findViewById(R.id.btn_house_delete);
		Button btn_choose = (Button) convertView.findViewById(R.id.btn_house_choose);
		// Hidden on every row before it is filled; the branch below also hides it, so no row shows
		// a delete button.
		btn_delete.setVisibility(View.GONE);
		
		final JctdBindHouseBean bean = items.get(position);
		siteName.setText(bean.getSiteName());
		houseName.setText(bean.getBuildingName() + bean.getHouseName());
		// The choose button is made visible when the list holds a single house or when this row's
		// house is the one currently configured. ConfigUtil.getHouseId() must not be null here, or
		// intValue throws.
		if (items.size() == 1 || bean.getHouseId() == ConfigUtil.getHouseId().intValue()) {
			btn_delete.setVisibility(View.GONE);
			btn_choose.setVisibility(View.VISIBLE);
		}
		btn_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		btn_choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfigUtil.setSiteId(bean.getSiteId());
				ConfigUtil.setSite(bean.getSiteName());
				ConfigUtil.setCity(bean.getCityName());
				ConfigUtil.setHouseId(bean.getHouseId());
				ConfigUtil.setHouse(bean.getHouseName());
				ConfigUtil.setBuilding(bean.getBuildingName());
				ConfigUtil.setRegion(bean.getRegionName());

				// 默认已绑定房屋
				ConfigUtil.setHouseBindStatus(true);
				Intent intent = new Intent(context, MainActivity.class);
				// CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity instance and
				// clears the activities above it, instead of stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(intent);
				((Activity) context)
						.finish();
			}
		});
		return convertView;
	}

	/**
	 * Only swaps the list reference; call notifyDataSetChanged afterwards for the rows to redraw.
	 */
	public void setItems(List<JctdBindHouseBean> houseBeans) {
		this.items = houseBeans;
	}
}
