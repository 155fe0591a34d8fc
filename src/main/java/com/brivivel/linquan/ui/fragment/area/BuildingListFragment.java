/*
 * Shows the buildings of one site and passes the chosen one on to the house list. initData either
 * reattaches the adapter when buildingBeans already has rows, or reads the "site" argument and
 * calls loadData. loadData posts that site to GET_BUILDING; on success it swaps in the reply, and
 * updateView creates or refreshes the adapter. A click copies the site's id onto the chosen
 * building before handing it to ChooseAreaActivity.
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
import com.brivivel.linquan.bean.JctdBuildingBean;
import com.brivivel.linquan.bean.JctdSiteBean;
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.http.ServerResponseHandler;
import com.brivivel.linquan.ui.activity.ChooseAreaActivity;
import com.brivivel.linquan.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import roboguice.inject.InjectView;

/**
 * 描述：小区楼宇列表
 */
public class BuildingListFragment extends BaseFragment {
    /**
     * Rows on display. When it is non-empty, initData skips the request. loadData replaces the
     * whole reference instead of adding to it.
     */
    @Inject
    private ArrayList<JctdBuildingBean> buildingBeans;//楼宇
    @InjectView(R.id.list)
    private ListView list;

    private BaseAdapter adapter;

    /**
     * Set only on the loading branch of initData. It is read both as the request body and by the
     * item click.
     */
    private JctdSiteBean siteBean;//社区

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_list, null);
    }

    @Override
    protected void initData() {
        /**
         * 描述：已有数据则直接显示，不再从服务器加载
         */
        if (!buildingBeans.isEmpty()) {
            list.setAdapter(adapter);
        } else {
            siteBean = (JctdSiteBean) getArguments().getSerializable("site");
            loadData();
        }
    }

    /**
     * 描述：从服务器加载数据
     */
    @Override
    public void loadData() {
        super.loadData();
        HttpUtil.postBean(Constants.URL.GET_BUILDING, siteBean, new ServerResponseHandler<JctdBuildingBean>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, List<JctdBuildingBean> response) {
                // Replacing the list, rather than appending to it, means a repeated load never
                // doubles the rows. The adapter sees the new list because it reads this field on
                // every call.
                buildingBeans = (ArrayList<JctdBuildingBean>) response;
                updateView();
                hideLoadingView();
                hideErrorView();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                hideLoadingView();
                showErrorView();
            }
        });
    }

    /**
     * 描述：加载数据成功后更新数据列表
     */
    private void updateView() {
        // The first successful load creates and attaches the adapter. Later loads only notify it,
        // which makes the list call getCount and getView again.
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
                JctdBuildingBean bean = (JctdBuildingBean) adapter.getItem(position);
                // Changes the bean in the list in place, so the house step gets the building
                // together with its site's id.
                bean.setSiteId(siteBean.getId());
                ((ChooseAreaActivity) getActivity()).openHouseFrag(bean);
            }
        });
    }

    //楼宇页面列表适配器，需要的数据是全局的楼宇集合
    private class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return buildingBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return buildingBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they change when the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row is kept as it is, and only its name text is rewritten.
                convertView = LayoutInflater.from(context).inflate(R.layout.common_list_text_item, null);
            }
            TextView tv_name = (TextView) convertView.findViewById(R.id.name);
            JctdBuildingBean model = buildingBeans.get(position);
            tv_name.setText(model.getBuilding());
            return convertView;
        }
    }
}
