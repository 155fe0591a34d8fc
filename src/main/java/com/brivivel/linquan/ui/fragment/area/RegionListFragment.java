/*
 * Lists the regions of one city and opens the site list for the region that is tapped. initData
 * reuses a filled regionBeans, or reads the "city" argument and calls loadData. loadData posts the
 * city to GET_REGION. On success the reply replaces the list and updateView creates or refreshes
 * the adapter; on failure a toast and the error view are shown. The adapter reads regionBeans on
 * every call, so swapping the field is enough for the list to follow.
 */
package com.brivivel.linquan.ui.fragment.area;

import com.brivivel.linquan.app.Constants;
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
import com.brivivel.linquan.bean.JctdCityBean;
import com.brivivel.linquan.bean.JctdRegionBean;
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
 * 描述：城市下的区域列表
 */
public class RegionListFragment extends BaseFragment {
    @InjectView(R.id.list)
    private ListView list;

    /**
     * A non-empty list means this instance has already loaded, so initData skips the request and
     * reattaches the adapter made then.
     */
    @Inject
    private ArrayList<JctdRegionBean> regionBeans;//区域

    /**
     * Set only when loading, and sent as the body of the GET_REGION request.
     */
    private JctdCityBean cityBean;//城市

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
        if (!regionBeans.isEmpty()) {
            list.setAdapter(adapter);
        } else {
            // getSerializable returns null when the "city" key is absent, which leaves the request
            // body null.
            cityBean = (JctdCityBean) getArguments().getSerializable("city");
            loadData();
        }
    }

    @Override
    public void onResume() {
        ((ChooseAreaActivity) getActivity()).setTitle("选择区域");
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
        HttpUtil.postBean(Constants.URL.GET_REGION, cityBean, new ServerResponseHandler<JctdRegionBean>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, List<JctdRegionBean> response) {
                // Replacing the reference drops the old rows instead of appending to them.
                regionBeans = (ArrayList<JctdRegionBean>) response;
                updateView();
                hideLoadingView();
                hideErrorView();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // The toast comes first, then the loading view gives way to the error view.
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
                // The region is handed on as it is. Unlike the building step, no parent id is
                // copied onto it.
                JctdRegionBean bean = (JctdRegionBean) adapter.getItem(position);
                ((ChooseAreaActivity) getActivity()).openSiteFrag(bean);
            }
        });
    }

    //区域页面列表适配器
    private class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return regionBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return regionBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated once per new row. Recycled rows only have their text reset.
                convertView = LayoutInflater.from(context).inflate(R.layout.common_list_text_item, null);
            }
            TextView tv_name = (TextView) convertView.findViewById(R.id.name);
            JctdRegionBean model = regionBeans.get(position);
            tv_name.setText(model.getRegion());
            return convertView;
        }
    }
}
