/*
 * Builds the property tab: a header with the current site, house, phone and bound-house count from
 * ConfigUtil, a grid of seven service shortcuts, and a titled pager of four record lists.
 * initFirst fills fragments with the four injected PropertyFragment instances and creates the
 * pager adapter, which initData later attaches to the pager and indicator. Grid taps on visitor,
 * repair, complain and praise open write screens for a result. A successful return reloads the
 * matching record page through loadData, while the site wall, carpool and bill entries are plain
 * launches.
 */
package com.brivivel.linquan.ui.fragment.property;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.ui.activity.BillListActivity;
import com.brivivel.linquan.ui.activity.CarpoolListActivity;
import com.brivivel.linquan.ui.activity.SiteWallActivity;
import com.brivivel.linquan.ui.activity.record.ComplainWriteActivity;
import com.brivivel.linquan.ui.activity.record.PraiseWriteActivity;
import com.brivivel.linquan.ui.activity.record.RepairWriteActivity;
import com.brivivel.linquan.ui.activity.record.VisitWriteActivity;
import com.brivivel.linquan.ui.base.BaseFragment;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.viewpagerindicator.TitlePageIndicator;
import com.viewpagerindicator.TitlePageIndicator.IndicatorStyle;

import java.util.ArrayList;

import roboguice.inject.InjectView;

/**
 * 物业Fragment
 * 
 */
public class HouseFragment extends BaseFragment implements OnClickListener {

	@InjectView(R.id.sliding_layout)
	private SlidingUpPanelLayout sliding_layout;
	@InjectView(R.id.tv_city_site)
	private TextView tv_city_site;
	@InjectView(R.id.tv_buiding_house)
	private TextView tv_buiding_house;
	@InjectView(R.id.tv_phone)
	private TextView tv_phone;
	@InjectView(R.id.tv_house_num)
	private TextView tv_house_num;
	@InjectView(R.id.gv_service)
	GridView gv_service;
	@InjectView(R.id.pager)
	private ViewPager pager;
	@InjectView(R.id.indicator)
	private TitlePageIndicator indicator;
	/**
	 * Holds the pager pages in the order visitor, repair, praise, complain; this order must match
	 * TITLES and the property_type each page receives.
	 */
	@Inject
	private ArrayList<Fragment> fragments;
	// 每个fragment传递的数据相同，唯一不同的是property_type,因此使用的是同一个fragment，只不过是实例化了四次
	@Inject
	private PropertyFragment visitorFragment;
	@Inject
	private PropertyFragment repairFragment;
	@Inject
	private PropertyFragment praiseFragment;
	@Inject
	private PropertyFragment complainFragment;
	private RecordPageAdapter recordpageAdapter;
	ServiceGVAdapter serviceGVAdapter;

	/**
	 * SERVICE_ITEM_IMAGE and SERVICE_ITEM_TEXT are read by the same position, and the grid click
	 * switch uses that position too, so all three must keep the same length and order: position 2
	 * is the site wall, 5 carpool and 6 bills.
	 */
	public static final int[] SERVICE_ITEM_IMAGE = { R.drawable.service_visit_people_selector,
			R.drawable.service_wuye_repair_selector, R.drawable.service_site_wall_selector,
			R.drawable.service_complain_wuye_selector, R.drawable.service_praise_wuye_selector,
			R.drawable.service_carpool_selector, R.drawable.service_property_bill_selector, };
	public static final String[] SERVICE_ITEM_TEXT = { "访客通行", "物业维修", "社区板报", "投诉建议", "表扬物业", "拼车出行", "物业账单" };

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void initFirst() {
		super.initFirst();
		// The add order fixes each page's position, e.g. praiseFragment is page 2 and
		// complainFragment page 3, even though the grid lists complain before praise.
		fragments.add(visitorFragment);
		fragments.add(repairFragment);
		fragments.add(praiseFragment);
		fragments.add(complainFragment);
		// Built with the child fragment manager so the record pages are managed inside this
		// fragment rather than by the hosting activity.
		recordpageAdapter = new RecordPageAdapter(getChildFragmentManager());
	}

	private class RecordPageAdapter extends FragmentStatePagerAdapter {
		public RecordPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		/**
		 * Gives the page its own index as property_type: 0 visitor, 1 repair, 2 praise, 3
		 * complain. Each call sets fresh arguments on the same injected instance instead of
		 * creating a new fragment.
		 */
		@Override
		public Fragment getItem(int position) {
			Bundle bundle = new Bundle();
			bundle.putInt("property_type", position);
			fragments.get(position).setArguments(bundle);
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Indexed by the same position as fragments, so TITLES needs one entry per page.
			return TITLES[position];
		}
	}

	private static final String[] TITLES = { "访客记录", "维修记录", "表扬记录", "投诉记录" };

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.house_fragment, null);
	}

	@Override
	protected void initData() {
		// Relies on initFirst having already created recordpageAdapter; the indicator is bound
		// only after the pager has its adapter.
		pager.setAdapter(recordpageAdapter);
		indicator.setViewPager(pager);
		serviceGVAdapter = new ServiceGVAdapter();
		gv_service.setAdapter(serviceGVAdapter);
		final float density = getResources().getDisplayMetrics().density;
		// Colours are ARGB ints, so the leading byte is the alpha: 0x33 leaves the background
		// mostly transparent, while the 0xFF colours are opaque.
		indicator.setBackgroundColor(0x333085E6);
		indicator.setFooterColor(0xFF222222);
		// Lengths are converted from dp to pixels by density: at density 2.0 the footer line is 2
		// px and the indicator 6 px.
		indicator.setFooterLineHeight(1 * density); //1dp
		indicator.setFooterIndicatorHeight(3 * density); //3dp
		indicator.setFooterIndicatorStyle(IndicatorStyle.Underline);
		indicator.setTextColor(0xAA000000);
		indicator.setSelectedColor(0xFF000000);
		indicator.setSelectedBold(true);
		// 初始化信息
		tv_city_site.setText("当前社区：" + ConfigUtil.getSite());
		// Building and house are joined with no separator.
		tv_buiding_house.setText("当前房屋：" + ConfigUtil.getBuilding() + ConfigUtil.getHouse());
		tv_phone.setText("您的帐号：" + ConfigUtil.getUserPhone());
		tv_house_num.setText("房屋绑定数：" + ConfigUtil.getHouseBindNum());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each code reloads only the page whose write screen returned OK; a cancelled write leaves
		// every page as it is.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_VISITOR:
				visitorFragment.loadData();
				break;
			case REQUEST_CODE_REPAIR:
				repairFragment.loadData();
				break;
			case REQUEST_CODE_PRAISE:
				praiseFragment.loadData();
				break;
			case REQUEST_CODE_COMPLAIN:
				complainFragment.loadData();
				break;
			}
		}
	}

	/**
	 * These codes are used only by the grid's write launches and onActivityResult, and they differ
	 * from the pager positions, e.g. REQUEST_CODE_PRAISE is 3 while praise is page 2.
	 */
	public static final int REQUEST_CODE_VISITOR = 1;
	public static final int REQUEST_CODE_REPAIR = 2;
	public static final int REQUEST_CODE_PRAISE = 3;
	public static final int REQUEST_CODE_COMPLAIN = 4;

	@Override
	protected void setListener() {
		gv_service.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the SERVICE_ITEM arrays, so adding or moving a service means
				// changing the cases here too.
				switch (position) {
				case 0:
					Intent visitIntent = new Intent(context, VisitWriteActivity.class);
					startActivityForResult(visitIntent, REQUEST_CODE_VISITOR);
					break;
				case 1:
					Intent repairIntent = new Intent(context, RepairWriteActivity.class);
					startActivityForResult(repairIntent, REQUEST_CODE_REPAIR);
					break;
				case 2:
					// The site wall, carpool and bill entries are started without a request code,
					// so onActivityResult never handles their return.
					openActivity(SiteWallActivity.class);
					break;
				case 3:
					Intent complainIntent = new Intent(context, ComplainWriteActivity.class);
					startActivityForResult(complainIntent, REQUEST_CODE_COMPLAIN);
					break;
				case 4:
					Intent praiseIntent = new Intent(context, PraiseWriteActivity.class);
					startActivityForResult(praiseIntent, REQUEST_CODE_PRAISE);
					break;
				case 5:
					Intent carpoolIntent = new Intent(context, CarpoolListActivity.class);
					startActivity(carpoolIntent);
					break;
				case 6:
					Intent billIntent = new Intent(context, BillListActivity.class);
					startActivity(billIntent);
					break;
				}
			}
		});
	}

	private class ServiceGVAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The grid size comes from the image array alone, so SERVICE_ITEM_TEXT must have at
			// least as many entries.
			return SERVICE_ITEM_IMAGE.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are reused through convertView, and every reuse sets both the icon and the
				// label again.
				convertView = View.inflate(context, R.layout.service_gv_item, null);
			}
			ImageView service_item_image = (ImageView) convertView.findViewById(R.id.service_item_image);
			TextView service_item_text = (TextView) convertView.findViewById(R.id.service_item_text);
			service_item_image.setImageResource(SERVICE_ITEM_IMAGE[position]);
			service_item_text.setText(SERVICE_ITEM_TEXT[position]);
			return convertView;
		}

	}

}
