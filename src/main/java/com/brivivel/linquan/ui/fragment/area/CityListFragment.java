/*
 * Shows every city with letter headers and a touchable letter bar, and opens the region list for
 * the city that is tapped. loadData clears the letter index, posts to GET_CITY and stores the
 * reply. The first updateView builds ListAdapter, whose constructor fills alphaIndexer with the
 * first row of each letter and sections with the letter at each group start.
 * LetterListViewListener uses both to jump the list and show the letter in the overlay, and
 * HideOverlayTask hides the overlay again through the shared handler. Grouping compares each
 * city's nameSort with the one before it, so equal letters must arrive next to each other.
 */
package com.brivivel.linquan.ui.fragment.area;

import com.brivivel.linquan.app.Constants;
import android.os.Bundle;
import android.os.Handler;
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
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.http.ServerResponseHandler;
import com.brivivel.linquan.ui.activity.ChooseAreaActivity;
import com.brivivel.linquan.ui.base.BaseFragment;
import com.brivivel.linquan.view.custom.MyLetterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

import roboguice.inject.InjectView;

/**
 * 描述：显示所有城市列表
 */
public class CityListFragment extends BaseFragment {
    @InjectView(R.id.list)
    private ListView list;
    @InjectView(R.id.cityLetterListView)
    private MyLetterListView letterListView;//滚动文本控件
    @InjectView(R.id.overlay)
    private TextView overlay;

    /**
     * Maps a nameSort letter to the row where its group begins. For example, nameSort values A, A,
     * B give {A=0, B=2}.
     */
    @Inject
    private HashMap<String, Integer> alphaIndexer;
    @Inject
    private ArrayList<JctdCityBean> cityBeans;//城市集合

    /**
     * Bound to the Looper of the thread that creates the fragment. It only posts and cancels the
     * overlay hide.
     */
    private Handler handler = new Handler();
    private HideOverlayTask hideOverlayTask = new HideOverlayTask();
    /**
     * Has the same length as cityBeans. Only group-start slots hold a letter and the rest stay
     * null, so A, A, B gives [A, null, B].
     */
    private String[] sections;//分段
    private BaseAdapter adapter;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.city_list, null);
    }

    @Override
    protected void initData() {
        /**
         * 描述：已有数据则直接显示，不再从服务器加载
         */
        if (!cityBeans.isEmpty()) {
            // A list kept from before is shown with the existing adapter, which leaves
            // alphaIndexer and sections as they were.
            list.setAdapter(adapter);
        } else {
            loadData();
        }
    }

    @Override
    public void onResume() {
        ((ChooseAreaActivity) getActivity()).setTitle("选择城市");
        super.onResume();
    }

    /**
     * 描述：从服务器加载数据
     */
    @Override
    public void loadData() {
        super.loadData();
        // Emptied before the request. ListAdapter's constructor is the place that fills it.
        alphaIndexer.clear();
        HttpUtil.postBean(Constants.URL.GET_CITY, null, new ServerResponseHandler<JctdCityBean>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, List<JctdCityBean> response) {
                cityBeans = (ArrayList<JctdCityBean>) response;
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

    @Override
    protected void setListener() {
        // Set on every new view (also when coming back from the region list). Touches that come
        // before the index is built find no entry and are ignored.
        letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JctdCityBean cityModel = (JctdCityBean) adapter.getItem(position);
                ((ChooseAreaActivity) getActivity()).openRegionFrag(cityModel);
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

    //城市页面右侧的滚动文本
    private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(String s) {
            // A letter that no city starts with finds no entry, so the list does not move.
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                list.setSelection(position);
                // The position is always a group start, so sections[position] is the touched
                // letter and not null. Touching B in A, A, B selects row 2 and shows B.
                overlay.setText(sections[position]);
                overlay.setVisibility(View.VISIBLE);
                // The pending hide is cancelled first, so each new letter restarts the one-second
                // timer. The overlay stays up while the finger keeps moving.
                handler.removeCallbacks(hideOverlayTask);
                //延迟一秒后执行，让overlay为不可见
                handler.postDelayed(hideOverlayTask, 1000);
            }
        }
    }

    //设置overlay不可见
    private class HideOverlayTask implements Runnable {

        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }

    //城市页面列表适配器，需要的数据是全局的城市集合
    private class ListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        /**
         * Builds the index once, from the cityBeans present when the adapter is made.
         */
        public ListAdapter() {
            inflater = LayoutInflater.from(context);
            sections = new String[cityBeans.size()];
            for (int i = 0; i < cityBeans.size(); i++) {
                // 当前汉语拼音首字母
                String currentStr = cityBeans.get(i).getNameSort();
                // 上一个汉语拼音首字母，如果不存在为" "
                String previousStr = (i - 1) >= 0 ? cityBeans.get(i - 1).getNameSort() : " ";
                // The first city is compared against a single space, so it starts a group unless
                // its letter is that space. If equal letters are not adjacent, the later run
                // overwrites the index entry: A, B, A maps A to 2.
                if (!previousStr.equals(currentStr)) {
                    alphaIndexer.put(currentStr, i);
                    sections[i] = currentStr;
                }
            }
        }

        @Override
        public int getCount() {
            return cityBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return cityBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.city_item, null);
                holder = new ViewHolder();
                holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                // The holder kept in the tag lets recycled rows skip findViewById.
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(cityBeans.get(position).getName());

            String currentStr = cityBeans.get(position).getNameSort();
            String previousStr = (position - 1) >= 0 ? cityBeans.get(position - 1).getNameSort() : " ";
            // This is the same test the constructor uses, so headers appear exactly at group
            // starts. The GONE branch is needed because a recycled row may still show an old
            // header.
            if (!previousStr.equals(currentStr)) {
                holder.alpha.setVisibility(View.VISIBLE);
                holder.alpha.setText(currentStr);
            } else {
                holder.alpha.setVisibility(View.GONE);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView alpha;
            TextView name;
        }

    }
}
