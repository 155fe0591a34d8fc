/*
 * Last step of the area chooser: it lists the houses of one building and ends the activity with
 * the chosen house. initData reuses a filled houseBeans, or reads the "building" argument and
 * calls loadData, which posts it to GET_HOUSE. On success the reply replaces the list and
 * updateView creates or refreshes the adapter. On failure a short toast is shown before the error
 * view. A click adds the house to the intent from getAreaIntent and finishes with RESULT_OK.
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
import com.brivivel.linquan.bean.JctdBuildingBean;
import com.brivivel.linquan.bean.JctdHouseBean;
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
 * 描述：楼宇下的房屋列表
 */
public class HouseListFragment extends BaseFragment {
    /**
     * A non-empty list means an earlier load on this instance succeeded, so initData reattaches
     * the adapter instead of requesting again.
     */
    @Inject
    private ArrayList<JctdHouseBean> houseBeans;//所有房屋集合

    @InjectView(R.id.list)
    private ListView list;

    private JctdBuildingBean buildingBean;//楼宇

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
        if (!houseBeans.isEmpty()) {
            list.setAdapter(adapter);
        } else {
            // Read only on this branch. If the reuse branch runs, the field keeps whatever an
            // earlier load set.
            buildingBean = (JctdBuildingBean) getArguments().getSerializable("building");
            loadData();
        }
    }

    @Override
    public void onResume() {
        ((ChooseAreaActivity) getActivity()).setTitle("选择房屋");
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
        HttpUtil.postBean(Constants.URL.GET_HOUSE, buildingBean, new ServerResponseHandler<JctdHouseBean>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, List<JctdHouseBean> response) {
                // The list is replaced, not appended to. The adapter always reads this field, so
                // notifyDataSetChanged shows the new rows.
                houseBeans = (ArrayList<JctdHouseBean>) response;
                updateView();
                hideLoadingView();
                hideErrorView();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A failed load here shows a toast as well as the error view.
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
        // Only the first success attaches a new adapter. After that, the existing adapter is told
        // the data changed.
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
                Intent areaIntent = ((ChooseAreaActivity) getActivity()).getAreaIntent();
                // Reads houseBeans directly rather than through the adapter. Both index the same
                // list, so the same row is picked.
                areaIntent.putExtra("house", houseBeans.get(position));
                // The intent, now carrying the house, becomes the activity's result, and finishing
                // closes the chooser.
                getActivity().setResult(Activity.RESULT_OK, areaIntent);
                getActivity().finish();
            }
        });
    }

    //房屋页面列表适配器
    private class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return houseBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return houseBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, not stable keys.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.common_list_text_item, null);
            }
            TextView tv_name = (TextView) convertView.findViewById(R.id.name);
            JctdHouseBean model = houseBeans.get(position);
            tv_name.setText(model.getHouse());
            return convertView;
        }
    }
}
