/*
 * Lists the sites of one region, then either returns the chosen site or goes on to the building
 * list, depending on ChooseAreaActivity's opcode. initData reuses a filled siteBeans, or reads the
 * "region" argument and calls loadData, which posts it to GET_SITE. On success the reply replaces
 * the list and updateView creates or refreshes the adapter. On failure a toast and the error view
 * are shown. The opcode is read on every tap, so the branch follows the activity's current mode.
 */
package com.brivivel.linquan.ui.fragment.area;

import com.brivivel.linquan.app.Constants;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.bean.JctdRegionBean;
import com.brivivel.linquan.bean.JctdSiteBean;
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.http.ServerResponseHandler;
import com.brivivel.linquan.common.utils.TipUtil;
import com.brivivel.linquan.ui.activity.ChooseAreaActivity;
import com.brivivel.linquan.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import roboguice.inject.InjectView;

/**
 * 描述：区域下的社区列表
 */
public class SiteListFragment extends BaseFragment {
    /**
     * Rows on display. A non-empty list tells initData that an earlier load succeeded, so no
     * request is made.
     */
    @Inject
    private ArrayList<JctdSiteBean> siteBeans;
    @InjectView(R.id.list)
    private ListView list;

    /**
     * Read from the "region" argument only on the loading path, and sent as the body of the
     * GET_SITE request.
     */
    private JctdRegionBean regionBean;//区域

    private BaseAdapter adapter;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_list, null);
    }

    @Override
    protected void initData() {
        /**
         * 描述：已有数据则直接显示，不再从服务器加载
         */
        if (!siteBeans.isEmpty()) {
            list.setAdapter(adapter);
        } else {
            // Arguments carry the region as a Serializable. A missing key gives null here.
            regionBean = (JctdRegionBean) getArguments().getSerializable("region");
            loadData();
        }
    }

    @Override
    public void onResume() {
        ((ChooseAreaActivity) getActivity()).setTitle("选择社区");
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 描述：从服务器加载数据
     */
    @Override
    public void loadData() {
        super.loadData();
        HttpUtil.postBean(Constants.URL.GET_SITE, regionBean, new ServerResponseHandler<JctdSiteBean>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, List<JctdSiteBean> response) {
                // Replaces the list reference. ListAdapter reads siteBeans on every call, so
                // notifyDataSetChanged is enough to show the new rows.
                siteBeans = (ArrayList<JctdSiteBean>) response;
                updateView();
                hideLoadingView();
                hideErrorView();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A failed load shows a toast first, then swaps the loading view for the error
                // view.
                TipUtil.showShort(context, R.string.load_data_fail);
                hideLoadingView();
                showErrorView();
            }
        });
    }

    /**
     * 描述：加载数据成功后更新数据列表
     */
    private void updateView() {
        // There is one adapter per fragment instance: it is created on the first success and only
        // notified after that.
        if (adapter == null) {
            adapter = new ListAdapter();
            list.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void setListener() {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Fetched through the adapter, which indexes the same siteBeans list, so the
                // tapped row and the bean match.
                JctdSiteBean bean = (JctdSiteBean) adapter.getItem(position);
                // 操作码为2时选到社区即返回结果，否则继续选择楼宇
                if (((ChooseAreaActivity) getActivity()).getOpcode() == ChooseAreaActivity.OP_CHOOSE_AREA) {
                    // OP_CHOOSE_AREA ends the flow at the site step: the site is added to the activity's
                    // shared intent and returned as RESULT_OK. Any other opcode goes on to choose
                    // buildings.
                    Intent areaIntent = ((ChooseAreaActivity) getActivity()).getAreaIntent();
                    areaIntent.putExtra("site", bean);
                    getActivity().setResult(Activity.RESULT_OK, areaIntent);
                    getActivity().finish();
                } else {
                    ((ChooseAreaActivity) getActivity()).openBuildingFrag(bean);
                }
            }
        });
    }

    //社区页面列表适配器，需要的数据是全局的社区集合
    private class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return siteBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return siteBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift whenever the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.common_list_text_item, null);
            }
            TextView tv_name = (TextView) convertView.findViewById(R.id.name);
            JctdSiteBean model = siteBeans.get(position);
            // Rows show getName, while the other lists show getRegion, getBuilding or getHouse.
            tv_name.setText(model.getName());
            return convertView;
        }
    }
}
