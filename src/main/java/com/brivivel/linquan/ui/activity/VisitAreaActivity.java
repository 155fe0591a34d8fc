/*
 * Lets the user choose a city or region and then a community through ChooseAreaActivity, and saves
 * the choice before opening MainActivity. cityClick and communityClick start the picker in
 * different modes. onActivityResult stores whichever city, region and site beans come back and
 * updates the two hint labels. communityClick requires a city first and passes the current region
 * to the picker. sureClick checks that both choices exist, writes them to ConfigUtil and finishes.
 */
package com.brivivel.linquan.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brivivel.iquanlin.R;
import com.brivivel.linquan.bean.JctdCityBean;
import com.brivivel.linquan.bean.JctdRegionBean;
import com.brivivel.linquan.bean.JctdSiteBean;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.common.utils.TipUtil;
import com.brivivel.linquan.ui.base.BaseActivity;

import roboguice.inject.ContentView;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

@ContentView(R.layout.visit_area)
public class VisitAreaActivity extends BaseActivity implements View.OnClickListener {

	@InjectResource(R.string.area_choose)
	private String area_choose;

	/**
	 * Filled only from picker results; a null value means that level has not been chosen yet.
	 */
	private JctdRegionBean region;
	private JctdCityBean city;
	private JctdSiteBean site;

	@InjectView(R.id.action_bar_title)
	private TextView title;

	@InjectView(R.id.btn_sure)
	private View btn_sure;

	@InjectView(R.id.city_layout)
	private View city_layout;
	@InjectView(R.id.city_hint)
	private TextView city_hint;

	@InjectView(R.id.community_layout)
	private View community_layout;
	@InjectView(R.id.community_hint)
	private TextView community_hint;

	@Override
	protected void initData() {
		title.setText(area_choose);
	}

	@Override
	protected void setListener() {
		city_layout.setOnClickListener(this);
		community_layout.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.city_layout:
			cityClick();
			break;

		case R.id.btn_sure:
			sureClick();
			break;

		case R.id.community_layout:
			communityClick();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the city first, then the community. It then clears the login flag, stores the city,
	 * region and site names and the site id, and finishes after opening MainActivity.
	 */
	private void sureClick() {
		if (getCity() == null) {
			TipUtil.showShort(context, getString(R.string.please_choose_city));
		} else if (getSite() == null) {
			TipUtil.showShort(context,
					getString(R.string.please_choose_community));
		} else {
			ConfigUtil.setLoginSuccess(false);
			ConfigUtil.setCity(city.getName());
			ConfigUtil.setRegion(region.getRegion());
			ConfigUtil.setSite(site.getName());
			ConfigUtil.setSiteId(getSite().getId());
			openActivity(MainActivity.class);
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only extras that are present overwrite the fields, so a community pick that returns just
		// a site keeps the earlier city and region. The first hint shows the city name and region
		// name joined with no separator.
		if (resultCode == RESULT_OK) {
			JctdCityBean resultCity = (JctdCityBean) data.getSerializableExtra("city");
			if (resultCity != null) {
				setCity(resultCity);
			}
			JctdRegionBean resultRegion = (JctdRegionBean) data
					.getSerializableExtra("region");
			if (resultRegion != null) {
				setRegion(resultRegion);
			}
			JctdSiteBean resultSite = (JctdSiteBean) data.getSerializableExtra("site");
			if (resultSite != null) {
				setSite(resultSite);
			}
			city_hint.setText(getCity().getName() + getRegion().getRegion());
			community_hint.setText(getSite().getName());
		}
	}

	/**
	 * Both pickers use request code 0; results are told apart by which extras they carry, not by
	 * the code.
	 */
	public void cityClick() {
		Intent intent = new Intent(this.context, ChooseAreaActivity.class);
		intent.putExtra("openType", ChooseAreaActivity.TYPE_CITY);
		intent.putExtra("operation", ChooseAreaActivity.OP_CHOOSE_AREA);
		startActivityForResult(intent, 0);
	}

	public void communityClick() {
		// The community picker needs a chosen city, and it is sent the current region to pick
		// within.
		if (this.city == null) {
			TipUtil.showShort(context, getString(R.string.please_choose_city));
		} else {
			Intent intent = new Intent(this.context, ChooseAreaActivity.class);
			intent.putExtra("openType", ChooseAreaActivity.TYPE_SITE);
			intent.putExtra("operation", ChooseAreaActivity.OP_CHOOSE_AREA);
			intent.putExtra("region", this.region);
			startActivityForResult(intent, 0);
		}
	}

	public JctdCityBean getCity() {
		return city;
	}

	public void setCity(JctdCityBean city) {
		this.city = city;
	}

	public JctdRegionBean getRegion() {
		return region;
	}

	public void setRegion(JctdRegionBean region) {
		this.region = region;
	}

	public JctdSiteBean getSite() {
		return site;
	}

	public void setSite(JctdSiteBean site) {
		this.site = site;
	}

}
