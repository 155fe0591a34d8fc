/*
 * Shows one carpool posting chosen by the carpoolingId extra, with its images, route and car
 * details, up and down counts, and a paged comment list, and lets the user vote once, comment or
 * reply, and delete a posting they own. initData marks any locally stored vote, then starts the
 * detail request and the first comment page request. Pulling down repeats both requests, and
 * pulling up fetches the next comment page. commentList and commentIndex are shared by the two
 * comment loaders, and updateListView builds the adapter once and refreshes it afterwards. Votes
 * are recorded locally and shown before the server replies.
 */
package com.brivivel.linquan.ui.activity.detail;

import com.brivivel.linquan.app.Constants;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.inject.Inject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.app.ImageLoaderHelper;
import com.brivivel.linquan.bean.JctdCommentBean;
import com.brivivel.linquan.bean.JctdCommentListReqBean;
import com.brivivel.linquan.bean.JctdCommonResponseBean;
import com.brivivel.linquan.bean.JctdTopicContUpDownBean;
import com.brivivel.linquan.bean.service.JctdCarpoolCommentAddBean;
import com.brivivel.linquan.bean.service.JctdCarpoolDeleteBean;
import com.brivivel.linquan.bean.service.JctdCarpoolDetailReqBean;
import com.brivivel.linquan.bean.service.JctdCarpoolDetailResBean;
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.http.ServerResponseHandler;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.common.utils.DimenUtils;
import com.brivivel.linquan.common.utils.LogUtil;
import com.brivivel.linquan.common.utils.TipUtil;
import com.brivivel.linquan.ui.activity.BrowseImageActivity;
import com.brivivel.linquan.ui.adapter.CarpoolCommentAdapter;
import com.brivivel.linquan.ui.base.BaseActivity;
import com.brivivel.linquan.view.custom.NoScrollListView;
import com.viewpagerindicator.LinePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

/** UI - 拼车详情 */
@ContentView(R.layout.carpool_detail)
public class CarpoolDetailActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ScrollView> {

    @InjectView(R.id.commentListView)
    protected NoScrollListView commentListView;
    /**
     * Created lazily by updateListView on the first successful comment load and reused afterwards.
     */
    protected CarpoolCommentAdapter mCommentAdapter;
    @InjectView(R.id.pull_refresh_list)
    private PullToRefreshScrollView pull_refresh_list;
    /**
     * Holds every loaded comment page in order. A fresh load clears it and load-more appends to
     * it, and this same list is handed to the adapter.
     */
    @Inject
    private ArrayList<JctdCommentBean> commentList;
    /**
     * Last comment page loaded. loadNewData sets it to 1, and loadMoreData increments it only when
     * a non-empty page arrives. For example, after the first page and two more it is 3, so the
     * next pull-up asks for page 4.
     */
    private int commentIndex;

    @InjectView(R.id.car_number)
    TextView car_number;
    @InjectView(R.id.car_brand)
    TextView car_brand;
    @InjectView(R.id.car_detail)
    TextView car_detail;
    @InjectView(R.id.start_point)
    TextView start_point;
    @InjectView(R.id.end_point)
    TextView end_point;
    @InjectView(R.id.car_type)
    TextView car_type;
    @InjectView(R.id.start_time)
    TextView start_time;

    @InjectView(R.id.imagePager)
    ViewPager imagePager;
    @InjectView(R.id.imageIndicator)
    LinePageIndicator imageIndicator;
    @InjectView(R.id.car_detail_layout)
    View car_detail_layout;

    /**
     * Latest detail response, null until loadDetail succeeds; the vote handlers check it before
     * showing a count plus one.
     */
    private JctdCarpoolDetailResBean contentBean;

    @InjectView(R.id.up_layout)
    private View up_layout;
    @InjectView(R.id.down_layout)
    private View down_layout;
    @InjectView(R.id.comment_layout)
    private View comment_layout;
    @InjectView(R.id.up_num)
    private TextView up_num;
    @InjectView(R.id.down_num)
    private TextView down_num;
    @InjectView(R.id.up_image)
    private ImageView up_image;
    @InjectView(R.id.down_image)
    private ImageView down_image;

    @InjectView(R.id.et_comment)
    private EditText et_comment;
    @InjectView(R.id.iv_send)
    private ImageView iv_send;
    @InjectView(R.id.tv_delete)
    TextView tv_delete;
    /**
     * Request body of the most recent comment send; it is rebuilt on each send.
     */
    JctdCarpoolCommentAddBean oneItem;
    @Inject
    private InputMethodManager inputMethodManager;
    /**
     * Read from the starting Intent; it keys every request here and the locally stored vote.
     */
    @InjectExtra("carpoolingId")
    int carpoolingId;

    @Override
    protected void initData() {
        // A stored attitude of 1 means an up vote and 2 a down vote, the values written by
        // upArticle and downArticle. Any other value leaves both icons in their default state.
        if (ConfigUtil.hasGiveCarpoolAttitude(carpoolingId) == 1) up_image.setImageResource(R.drawable.icon_up_pressed);
        else if (ConfigUtil.hasGiveCarpoolAttitude(carpoolingId) == 2)
            down_image.setImageResource(R.drawable.icon_down_pressed);
        // The two requests run independently, so either reply may arrive first.
        loadDetail();
        loadNewData();
    }

    private void loadDetail() {
        // The loading view covers the screen until this request succeeds or fails.
        showLoadingView();
        JctdCarpoolDetailReqBean bean = new JctdCarpoolDetailReqBean();
        bean.setCarpoolingId(carpoolingId);
        bean.setSiteId(ConfigUtil.getSiteId());

        HttpUtil.postBean(Constants.URL.CARPOOL_DETAIL, bean, new ServerResponseHandler<JctdCarpoolDetailResBean>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, List<JctdCarpoolDetailResBean> response) {
                hideLoadingView();
                // An empty reply switches to the error view and leaves the rest of the screen
                // untouched.
                if (response.isEmpty()) {
                    showErrorView(); // 拼车已被删除
                    return;
                }
                JctdCarpoolDetailResBean bean = response.get(0);
                contentBean = bean;
                // The pager is shown only for a non-empty image list, and the indicator is bound
                // after the adapter is set so it sees the pages.
                if (bean.getImgList() != null && !bean.getImgList().isEmpty()) {
                    imagePager.setVisibility(View.VISIBLE);
                    imagePager.setAdapter(new ImagePagerAdapter(bean.getImgList()));
                    imageIndicator.setViewPager(imagePager);
                } else imagePager.setVisibility(View.GONE);

                // Delete appears only when the poster's id equals the logged-in user's id; nothing
                // here hides it again.
                if (bean.getUserId() == ConfigUtil.getUserId()) tv_delete.setVisibility(View.VISIBLE);
                up_num.setText("" + bean.getUps());
                down_num.setText("" + bean.getDowns());
                car_detail.setText(bean.getCarDetail() == null ? "无" : bean.getCarDetail());
                // Mode 1 shows the route, time and car block, with placeholder text for blank
                // fields; any other mode hides the whole block.
                if (bean.getCarpoolMode() == 1) {
                    car_detail_layout.setVisibility(View.VISIBLE);
                    start_point.setText(bean.getStartPoint());
                    end_point.setText(bean.getEndPoint());
                    start_time.setText("(" + (TextUtils.isEmpty(bean.getStartTime()) ? "时间未知" : bean.getStartTime()) + ")");
                    car_number.setText(TextUtils.isEmpty(bean.getCarNumber()) ? "未知" : bean.getCarNumber());
                    car_brand.setText(TextUtils.isEmpty(bean.getCarBrand()) ? "未知" : bean.getCarBrand());
                } else car_detail_layout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Base failure handling runs first, then the loading view is removed.
                super.onFailure(statusCode, headers, responseString, throwable);
                hideLoadingView();
            }
        });
    }

    /**
     * Always requests page 1 with the default page size; on success the list is replaced, not
     * appended to.
     */
    private void loadNewData() {
        JctdCommentListReqBean bean = new JctdCommentListReqBean();
        bean.setCarpoolingId(carpoolingId);
        bean.setSiteId(ConfigUtil.getSiteId());
        bean.setPageNo(1);
        bean.setPageSize(Constants.CONFIG.DEFAULT_PAGE_SIZE);

        HttpUtil.postBean(Constants.URL.CARPOOL_COMMENT_LIST, bean, new ServerResponseHandler<JctdCommentBean>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, List<JctdCommentBean> response) {
                // The refresh indicator is stopped on every reply so the pull gesture can be used
                // again.
                pull_refresh_list.onRefreshComplete();
                commentIndex = 1;
                // The list is emptied on every successful reply, including a null one, before the
                // new page is added and commentIndex is reset to 1.
                commentList.clear();
                if (response == null) {
                    TipUtil.show("获取评论数据失败");
                } else {
                    commentList.addAll(response);
                    updateListView();
                    // The comment section is hidden whenever the first page comes back empty.
                    if (commentList.isEmpty()) comment_layout.setVisibility(View.GONE);
                    else comment_layout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pull_refresh_list.onRefreshComplete();
                // DATA_ERROR failures skip the base handler, so only the indicator is stopped;
                // every other failure code goes through base handling.
                if (statusCode != ServerResponseHandler.DATA_ERROR) super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    private void loadMoreData() {
        JctdCommentListReqBean bean = new JctdCommentListReqBean();
        bean.setCarpoolingId(carpoolingId);
        bean.setSiteId(ConfigUtil.getSiteId());
        // Asks for the page after the last one loaded, for example page 2 when commentIndex is 1.
        bean.setPageNo(commentIndex + 1);
        bean.setPageSize(Constants.CONFIG.DEFAULT_PAGE_SIZE);

        HttpUtil.postBean(Constants.URL.CARPOOL_COMMENT_LIST, bean, new ServerResponseHandler<JctdCommentBean>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, List<JctdCommentBean> response) {
                pull_refresh_list.onRefreshComplete();
                // A null or empty page shows a tip and leaves commentIndex unchanged, so the next
                // pull-up requests the same page again.
                if (response != null && !response.isEmpty()) {
                    commentList.addAll(response);
                    commentIndex++;
                    updateListView();
                } else {
                    TipUtil.show("没有更多数据了");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                pull_refresh_list.onRefreshComplete();
            }
        });
    }

    private void updateListView() {
        // The adapter also gets et_comment and carpoolingId when it is first created; later calls
        // pass the list again and notify it.
        if (mCommentAdapter == null) {
            mCommentAdapter = new CarpoolCommentAdapter(context, commentList, et_comment, carpoolingId);
            commentListView.setAdapter(mCommentAdapter);
        } else {
            mCommentAdapter.setItems(commentList);
            mCommentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void setListener() {
        // Mode BOTH enables both pull directions, which map to onPullDownToRefresh and
        // onPullUpToRefresh.
        pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);

        up_layout.setOnClickListener(this);
        down_layout.setOnClickListener(this);
        iv_send.setOnClickListener(this);
        tv_delete.setOnClickListener(this);

        pull_refresh_list.setOnRefreshListener(this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Pull-down reloads both the posting and the first comment page, which resets comment
        // paging.
        loadDetail();
        loadNewData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        loadMoreData();
    }

    @Override
    public void onClick(View v) {
        // Dispatches the four views registered in setListener.
        switch (v.getId()) {
        case R.id.up_layout:
            upArticle();
            break;
        case R.id.down_layout:
            downArticle();
            break;
        case R.id.iv_send:
            sendComment();
            break;
        case R.id.tv_delete:
            deleteArticle();
            break;
        }
    }

    private void deleteArticle() {
        showLoadingView();
        JctdCarpoolDeleteBean bean = new JctdCarpoolDeleteBean();
        bean.setCarpoolingId(carpoolingId);
        bean.setHouseId(ConfigUtil.getHouseId());
        bean.setSiteId(ConfigUtil.getSiteId());
        bean.setUserId(ConfigUtil.getUserId());
        // Sends carpool, house, site and user ids; a true status closes this screen, otherwise the
        // screen stays open with a tip.
        HttpUtil.postBean(Constants.URL.CARPOOL_DELETE, bean, new ServerResponseHandler<JctdCommonResponseBean>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, List<JctdCommonResponseBean> response) {
                hideLoadingView();
                JctdCommonResponseBean bean = response.get(0);
                if (bean.getStatus()) {
                    TipUtil.showShort(context, "删除成功");
                    finish();
                } else {
                    TipUtil.showShort(context, "删除失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                hideLoadingView();
            }
        });
    }

    private void downArticle() {
        // A posting gets one vote per device record, checked before login; 0 means no vote yet,
        // and voting either way blocks both buttons.
        if (ConfigUtil.hasGiveCarpoolAttitude(carpoolingId) != 0) {
            TipUtil.showShort(context, "您已经表过态啦");
            return;
        }

        if (!ConfigUtil.isLoginSuccess()) {
            showLoginTipDialog();
            return;
        }
        // The displayed count is the loaded downs plus one, and the icon, animation and stored
        // value 2 are applied before the request. The server's answer is only logged.
        if (contentBean != null) down_num.setText((contentBean.getDowns() + 1) + "");
        down_image.setImageResource(R.drawable.icon_down_pressed);
        YoYo.with(Techniques.Pulse).playOn(down_image);
        ConfigUtil.GiveCarpoolAttitudeTo(carpoolingId, 2);

        final JctdTopicContUpDownBean bean = new JctdTopicContUpDownBean();
        bean.setCarpoolingId(carpoolingId);
        bean.setSiteId(ConfigUtil.getSiteId());
        bean.setUserId(ConfigUtil.getUserId());
        HttpUtil.postBean(Constants.URL.CARPOOL_DOWN, bean, new ServerResponseHandler<JctdCommonResponseBean>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, List<JctdCommonResponseBean> response) {
                JctdCommonResponseBean bean = response.get(0);
                if (bean.getStatus()) LogUtil.i("文章点踩成功");
                else LogUtil.i("文章点踩失败");
            }
        });
    }

    private void upArticle() {
        if (ConfigUtil.hasGiveCarpoolAttitude(carpoolingId) != 0) {
            TipUtil.showShort(context, "您已经表过态啦");
            return;
        }

        if (!ConfigUtil.isLoginSuccess()) {
            showLoginTipDialog();
            return;
        }
        // Mirrors downArticle with the ups count, stored value 1 and the up endpoint.
        if (contentBean != null) up_num.setText((contentBean.getUps() + 1) + "");
        up_image.setImageResource(R.drawable.icon_up_pressed);
        YoYo.with(Techniques.Pulse).playOn(up_image);
        ConfigUtil.GiveCarpoolAttitudeTo(carpoolingId, 1);

        final JctdTopicContUpDownBean bean = new JctdTopicContUpDownBean();
        bean.setCarpoolingId(carpoolingId);
        bean.setSiteId(ConfigUtil.getSiteId());
        bean.setUserId(ConfigUtil.getUserId());
        HttpUtil.postBean(Constants.URL.CARPOOL_UP, bean, new ServerResponseHandler<JctdCommonResponseBean>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, List<JctdCommonResponseBean> response) {
                JctdCommonResponseBean bean = response.get(0);
                if (bean.getStatus()) LogUtil.i("文章点赞成功");
                else LogUtil.i("文章点赞失败");
            }
        });
    }

    private void sendComment() {
        // A user id of 0 or less counts as not logged in, so the login prompt is shown instead of
        // sending.
        if (ConfigUtil.getUserId() <= 0) {
            showLoginTipDialog();
        } else {
            String txt = et_comment.getText().toString();
            if (TextUtils.isEmpty(txt)) {
                // Empty text only shakes the input field and sends nothing.
                YoYo.with(Techniques.Shake).playOn(et_comment);
            } else {
                oneItem = new JctdCarpoolCommentAddBean();
                oneItem.setCarpoolingId(carpoolingId);
                oneItem.setSiteId(ConfigUtil.getSiteId());
                oneItem.setUserId(ConfigUtil.getUserId());
                int relation = 0;
                // A JctdCommentBean in the input's tag marks a reply: replyId becomes that
                // comment's userId and relationship stays 0. With no tag, replyId is 0 and
                // relationship is 1.
                JctdCommentBean commentBean = (JctdCommentBean) et_comment.getTag();
                if (commentBean == null) {
                    relation = 1;
                    oneItem.setReplyId(0);
                } else {
                    oneItem.setReplyId(commentBean.getUserId());
                }
                oneItem.setRelationship(relation);
                oneItem.setTxt(txt);

                HttpUtil.postBean(Constants.URL.CARPOOL_COMMENT_ADD, oneItem, new ServerResponseHandler<JctdCommonResponseBean>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, List<JctdCommonResponseBean> response) {
                        JctdCommonResponseBean bean = response.get(0);
                        // On success the hint, text and tag are cleared, the keyboard is hidden,
                        // and page 1 is reloaded so the new comment appears.
                        if (bean.getStatus()) {
                            TipUtil.showShort(context, "发表评论成功");
                            et_comment.setHint("");
                            et_comment.setText("");
                            et_comment.setTag(null); // 回复已发出，之后的评论不再是回复
                            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            loadNewData();
                        } else TipUtil.showShort(context, "发表评论失败");
                    }
                });
            }
        }
    }

    /**
     * Builds one ImageView per URL on demand and removes it on destroy. Because instantiateItem
     * returns the view itself, isViewFromObject only needs an identity comparison.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private List<String> imageUrls;

        public ImagePagerAdapter(List<String> imageUrls) {
            this.imageUrls = imageUrls;
        }

        @Override
        public int getCount() {
            return imageUrls == null ? 0 : imageUrls.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            ImageView img = new ImageView(container.getContext());
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, BrowseImageActivity.class);
                    // The cast requires the image list to be an ArrayList at runtime. The browser
                    // receives all URLs and the tapped index.
                    intent.putStringArrayListExtra("allImagePaths", (ArrayList<String>) imageUrls);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            });

            // Appends a suffix from DimenUtils.getSmallImageStr, computed from element 0 of
            // DimenUtils.getScreenSize().
            String imagePath = imageUrls.get(position) + DimenUtils.getSmallImageStr(DimenUtils.getScreenSize()[0]);
            ImageLoaderHelper.displayImage(imagePath, img);
            // Each page fills the pager in both dimensions.
            container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
