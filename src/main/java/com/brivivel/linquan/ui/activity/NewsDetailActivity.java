/*
 * Shows one article fetched by `contentId`, with its lead image, vote counts and HTML body, below
 * which comments are paged in four at a time. `initData` and `loadData` start the content request
 * and the first comment request. Their asynchronous callbacks fill the views and the shared
 * `commentList` that `CommentAdapter` displays. Pulling down reloads page 0 and pulling up asks
 * for the page after `commentIndex`. Up and down votes update the screen and the stored attitude
 * before the server call. Sending a comment chooses a reply relationship from the `et_comment` tag
 * and reloads page 0 on success.
 */
package com.brivivel.linquan.ui.activity;

import com.brivivel.linquan.app.Constants;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.inject.Inject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.app.MyApplication;
import com.brivivel.linquan.bean.JctdCommentAddBean;
import com.brivivel.linquan.bean.JctdCommentBean;
import com.brivivel.linquan.bean.JctdCommentListReqBean;
import com.brivivel.linquan.bean.JctdCommonResponseBean;
import com.brivivel.linquan.bean.JctdTopicContImgResBean;
import com.brivivel.linquan.bean.JctdTopicContResBean;
import com.brivivel.linquan.bean.JctdTopicContUpDownBean;
import com.brivivel.linquan.bean.jctdTopicContReqBean;
import com.brivivel.linquan.common.http.ClientAccessData;
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.http.ServerAccessData;
import com.brivivel.linquan.common.http.ServerResponseHandler;
import com.brivivel.linquan.common.utils.AppUtil;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.common.utils.DateUtil;
import com.brivivel.linquan.common.utils.TipUtil;
import com.brivivel.linquan.ui.adapter.CommentAdapter;
import com.brivivel.linquan.ui.base.BaseActivity;
import com.brivivel.linquan.view.custom.NoScrollListView;
import com.brivivel.linquan.view.custom.NoScrollWebView;
import com.umeng.analytics.MobclickAgent;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

@ContentView(R.layout.article_detail)
public class NewsDetailActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ScrollView> {
    /**
     * Filled from the launching intent's "contentId" extra; every request in this screen is keyed
     * on it.
     */
    @InjectExtra(value = "contentId")
    private int contentId;
    /**
     * Stays null until the first content response succeeds, which is why both vote methods check
     * it before showing an incremented count.
     */
    private JctdTopicContResBean contentBean;
    /**
     * Taken from `contentBean`, so it may be null; `initImage` and the image click handler both
     * guard against that.
     */
    private ArrayList<JctdTopicContImgResBean> imageList;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.tv_type)
    private TextView tv_type;
    @InjectView(R.id.from)
    private TextView from;
    @InjectView(R.id.date)
    private TextView date;
    @InjectView(R.id.content)
    private NoScrollWebView content;
    @InjectView(R.id.iv_image)
    private ImageView image;
    @InjectView(R.id.comment_layout)
    private View comment_layout;
    @InjectView(R.id.commentListView)
    private NoScrollListView commentListView;
    @InjectView(R.id.up_layout)
    private View up_layout;
    @InjectView(R.id.up_image)
    private ImageView up_image;
    @InjectView(R.id.down_layout)
    private View down_layout;
    @InjectView(R.id.down_image)
    private ImageView down_image;
    @InjectView(R.id.up_num)
    private TextView up_num;
    @InjectView(R.id.down_num)
    private TextView down_num;
    @InjectView(R.id.iv_send)
    private ImageView iv_send;
    @InjectView(R.id.image_layout)
    private View image_layout;
    @InjectView(R.id.tv_tuji)
    private TextView tv_tuji;
    @InjectView(R.id.iv_collect)
    private ImageView iv_collect;
    @Inject
    private ArrayList<JctdCommentBean> commentList;
    @InjectView(R.id.pull_refresh_list)
    private PullToRefreshScrollView pull_refresh_list;
    /**
     * Counts pages that returned items since the last reset. After page 0 returns items it is 1,
     * so the next pull-up requests `pageNo` 2.
     */
    private int commentIndex;
    private CommentAdapter adapter;
    @InjectView(R.id.et_comment)
    private EditText et_comment;

    /**
     * Loads each image source by opening its URL stream synchronously, and returns null on any
     * exception. No other code in this class uses it.
     */
    Html.ImageGetter imgGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            try {
                drawable = Drawable.createFromStream(new URL(source).openStream(), "");
            } catch (Exception e) {
                return null;
            }
            // `Html` draws a drawable only within its bounds, which are empty by default, so the
            // intrinsic size is set here to render the image at its natural dimensions.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    };
    /**
     * Blocks a second vote during this screen session. Together with the stored attitude checked
     * by `ConfigUtil.hasGiveAttitude`, this allows one vote per article.
     */
    private boolean hasUp = false;
    private boolean hasDown = false;
    @Inject
    private InputMethodManager inputMethodManager;

    @Override
    protected void onResume() {
        super.onResume();
        // Page-level analytics, paired with `onPageEnd` in `onPause` so each visit is recorded as
        // one span.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initData() {
        setContentView(R.layout.article_detail);
        // `BOTH` enables both pull gestures: pull-down is routed to `onPullDownToRefresh` and
        // pull-up to `onPullUpToRefresh`.
        pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
        // The content request and the page-0 comment request run at the same time, and their
        // callbacks may arrive in either order.
        initContent();
        initComments(0);
        // A stored attitude of 1 marks an up vote and 2 a down vote, matching the values written
        // by `upArticle` and `downArticle`; any other value leaves both icons unpressed.
        if (ConfigUtil.hasGiveAttitude(contentId) == 1) {
            up_image.setImageResource(R.drawable.icon_up_pressed);
        } else if (ConfigUtil.hasGiveAttitude(contentId) == 2) {
            down_image.setImageResource(R.drawable.icon_down_pressed);
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        initContent();
        commentIndex = 0;
        initComments(0);
    }

    private void initContent() {
        // Both callbacks hide this loading view, so it never stays up after a response or a
        // failure.
        showLoadingView();
        ClientAccessData clientAccessData = new ClientAccessData();
        jctdTopicContReqBean parameter = new jctdTopicContReqBean();
        parameter.setContentId(contentId);
        clientAccessData.getParameters().add(parameter);
        HttpUtil.postData(Constants.URL.QUERY_TOPIC_CONTENT, clientAccessData,
                new ServerResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, ServerAccessData response) {
                super.onSuccess(statusCode, headers, response);
                hideLoadingView();
                hideErrorView();
                // The data is parsed as a JSON array and only the first element is used. An empty
                // array shows the error view and leaves the earlier `contentBean` in place.
                List<JctdTopicContResBean> contents = JSON.parseArray(response.getData().toString(), JctdTopicContResBean.class);
                if (contents.isEmpty()) {
                    showErrorView();
                    return;
                }
                contentBean = contents.get(0);

                imageList = contentBean.getContentImg();
                initImage();
                title.setText(contentBean.getTitle());
                tv_type.setText(AppUtil.getContentType(contentBean.getContentType()));
                from.setText("来源:" + contentBean.getOrigin());
                date.setText(DateUtil.getSimpleDate(contentBean.getReleaseDate().getTime()));
                up_num.setText(contentBean.getUps() + "");
                down_num.setText(contentBean.getDowns() + "");
                // The body is HTML text rather than a URL. The MIME type declares UTF-8, and a
                // null encoding means the string is not treated as base64.
                content.loadData(contentBean.getTxt(), "text/html; charset=UTF-8", null);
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
     * Hides the image area when there are no images. Otherwise it shows the first image and shows
     * the `tv_tuji` label only for more than one; for example, three images show the label and
     * display image 0.
     */
    protected void initImage() {
        if (imageList == null || imageList.isEmpty()) {
            image_layout.setVisibility(View.GONE);
        } else {
            if (imageList.size() > 1) {
                tv_tuji.setVisibility(View.VISIBLE);
            } else {
                tv_tuji.setVisibility(View.GONE);
            }
            String imageUrl = imageList.get(0).getContentImg();
            MyApplication.getInstance().getImageloader().displayImage(imageUrl, image);
        }
    }

    /**
     * Requests one page of up to four comments for this article and site. Page 0 replaces
     * `commentList`, while any other page appends to it.
     */
    private void initComments(final int pageNo) {

        ClientAccessData clientAccessData = new ClientAccessData();
        JctdCommentListReqBean parameter = new JctdCommentListReqBean();
        parameter.setContentId(contentId);
        parameter.setSiteId(ConfigUtil.getSiteId());
        parameter.setPageNo(pageNo);
        parameter.setPageSize(4);
        clientAccessData.getParameters().add(parameter);
        HttpUtil.postData(Constants.URL.GET_COMMENT, clientAccessData,
                new ServerResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, ServerAccessData response) {
                super.onSuccess(statusCode, headers, response);
                // Called in both callbacks, so the pull indicator stops whether or not the request
                // succeeds.
                pull_refresh_list.onRefreshComplete();
                ArrayList<JctdCommentBean> temp = (ArrayList<JctdCommentBean>) JSON.parseArray(response.getData()
                        .toString(), JctdCommentBean.class);
                // The reset happens before the empty check, so an empty page-0 response still
                // clears the old comments and then hides the comment area.
                if (pageNo == 0) {
                    commentIndex = 0;
                    commentList.clear();
                }
                if (temp == null || temp.isEmpty()) {
                    // An empty later page leaves the list and `commentIndex` unchanged and only
                    // shows a toast.
                    if (pageNo != 0) {
                        TipUtil.showShort(context, "已经没有更多数据了");
                    } else {
                        comment_layout.setVisibility(View.GONE);
                        updateListView();
                    }
                } else {
                    // The index advances only when items arrive; for example, page 0 with four
                    // comments sets it from 0 to 1.
                    commentIndex++;
                    commentList.addAll(temp);
                    // `temp` is non-empty here, so after `addAll` the list always has items and
                    // this branch makes the comment area visible.
                    if (commentList.isEmpty()) {
                        comment_layout.setVisibility(View.GONE);
                    } else {
                        comment_layout.setVisibility(View.VISIBLE);
                    }
                    updateListView();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                pull_refresh_list.onRefreshComplete();
            }
        });
    }

    /**
     * The adapter is created once, bound to the shared list and `et_comment`. Later calls pass the
     * same list back and refresh the view.
     */
    private void updateListView() {
        if (adapter == null) {
            adapter = new CommentAdapter(context, commentList, et_comment, contentId);
            commentListView.setAdapter(adapter);
        } else {
            adapter.setItems(commentList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void setListener() {
        image.setOnClickListener(this);
        up_layout.setOnClickListener(this);
        down_layout.setOnClickListener(this);
        iv_send.setOnClickListener(this);
        pull_refresh_list.setOnRefreshListener(this);
        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Resetting the index sends page 0, whose callback clears the list before adding the new
        // results.
        commentIndex = 0;
        initComments(commentIndex);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Asks for the page after the last one that returned items. An empty response shows a
        // toast and keeps the current list.
        initComments(commentIndex + 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_image:
                // The click does nothing until content has loaded and supplied an image list.
                if (imageList == null) {
                    break;
                }
                String[] images = new String[imageList.size()];
                String[] txts = new String[imageList.size()];
                Bundle bundle = new Bundle();
                // Builds two parallel arrays in which index i holds image i's URL and its
                // description, so the browser can pair each picture with its caption.
                for (int i = 0; i < imageList.size(); i++) {
                    images[i] = imageList.get(i).getContentImg();
                    txts[i] = imageList.get(i).getDescription();
                }
                bundle.putStringArray("images", images);
                bundle.putStringArray("txts", txts);
                openActivity(BrowsePictureActivity.class, bundle);
                break;
            case R.id.up_layout:
                upArticle();
                break;
            case R.id.down_layout:
                downArticle();
                break;
            case R.id.iv_send:
                sendComment();
                break;
        }
    }

    /**
     * Holds the body of the most recent comment request and is replaced on every send.
     */
    JctdCommentAddBean oneItem;

    private void sendComment() {
        // Sending requires a positive user id and non-empty text. A missing login opens the login
        // prompt, and empty text shakes the input box without sending anything.
        if (ConfigUtil.getUserId() <= 0) {
            showLoginTipDialog();
            return;
        }
        String txt = et_comment.getText().toString();
        if (TextUtils.isEmpty(txt)) {
            YoYo.with(Techniques.Shake).playOn(et_comment);
            return;
        }
        oneItem = new JctdCommentAddBean();
        oneItem.setContentId(contentId);
        oneItem.setSiteId(ConfigUtil.getSiteId());
        oneItem.setUserId(ConfigUtil.getUserId());

        // The tag on the input box is read as the comment being answered. With no tag the request
        // is sent with relationship 1 and reply id 0.
        JctdCommentBean commentBean = (JctdCommentBean) et_comment.getTag();
        int relation = 0;
        if (commentBean == null) {
            relation = 1;
            oneItem.setReplyId(0);
        } else {
            // A tagged comment with relationship 1, 2 or 4 gives 2, and one with 3 or 5 gives 4.
            // Any other value leaves `relation` at 0. The reply id is the tagged comment's user
            // id.
            switch (commentBean.getRelationship()) {
                case 1:
                case 2:
                case 4:
                    relation = 2;
                    break;
                case 3:
                case 5:
                    relation = 4;
                    break;
            }
            oneItem.setReplyId(commentBean.getUserId());
        }
        oneItem.setRelationship(relation);
        oneItem.setTxt(txt);
        ClientAccessData clientAccessData = new ClientAccessData();
        clientAccessData.getParameters().add(oneItem);
        HttpUtil.postData(Constants.URL.COMMENT_ADD, clientAccessData,
                new ServerResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, ServerAccessData response) {
                super.onSuccess(statusCode, headers, response);
                // The first element's status decides the outcome. On success the hint, tag and
                // text are cleared so the next send starts as a new comment, the keyboard is
                // hidden, and page 0 is reloaded so the new comment appears.
                JctdCommonResponseBean bean = JSON.parseArray(response.getData().toString(),
                        JctdCommonResponseBean.class).get(0);
                if (bean.getStatus()) {
                    TipUtil.showShort(context, "发表评论成功");
                    et_comment.setHint("");
                    et_comment.setTag(null);
                    et_comment.setText("");
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    initComments(0);
                } else {
                    TipUtil.showShort(context, "发表评论失败");
                }
            }
        });
    }

    /**
     * Checks login first, then the stored attitude, then the session flags. Unlike `upArticle`, a
     * logged-out user here sees the login prompt even if a vote was already stored.
     */
    private void downArticle() {
        if (!ConfigUtil.isLoginSuccess()) {
            showLoginTipDialog();
            return;
        }
        if (ConfigUtil.hasGiveAttitude(contentId) != 0) {
            TipUtil.showShort(context, "您已经表过态啦");
            return;
        }
        if (hasDown || hasUp) {
            TipUtil.showShort(context, "您已经表过态啦");
            return;
        }
        // The count is shown as the server's count plus one; for example, 12 downs shows "13". If
        // content has not loaded, the count text is skipped but the icon, flag and stored attitude
        // still change.
        if (contentBean != null)
            down_num.setText((contentBean.getDowns() + 1) + "");
        down_image.setImageResource(R.drawable.icon_down_pressed);
        YoYo.with(Techniques.Pulse).playOn(down_image);
        hasDown = true;
        // Storing 2 makes `initData` show the pressed down icon on the next visit and blocks any
        // further vote on this article.
        ConfigUtil.GiveAttitudeTo(contentId, 2);

        ClientAccessData clientAccessData = new ClientAccessData();
        JctdTopicContUpDownBean parameter = new JctdTopicContUpDownBean();
        parameter.setContentId(contentId);
        parameter.setSiteId(ConfigUtil.getSiteId());
        parameter.setUserId(ConfigUtil.getUserId());
        clientAccessData.getParameters().add(parameter);
        // The screen has already changed before the request is sent, and the response handler
        // changes nothing, so a failed request leaves the shown vote and the stored attitude in
        // place.
        HttpUtil.postData(Constants.URL.TOPIC_CONTENT_DOWN, clientAccessData,
                new ServerResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, ServerAccessData response) {
                super.onSuccess(statusCode, headers, response);
                JctdCommonResponseBean bean = JSON.parseArray(response.getData().toString(),
                        JctdCommonResponseBean.class).get(0);
                if (bean.getStatus()) {
                } else {
                }
            }
        });
    }

    /**
     * Mirrors `downArticle` with attitude 1 and the up endpoint, but checks the stored attitude
     * before login, so an earlier vote shows the "already voted" toast even when the user is
     * logged out.
     */
    private void upArticle() {
        if (ConfigUtil.hasGiveAttitude(contentId) != 0) {
            TipUtil.showShort(context, "您已经表过态啦");
            return;
        }
        if (!ConfigUtil.isLoginSuccess()) {
            showLoginTipDialog();
            return;
        }
        if (hasUp || hasDown) {
            TipUtil.showShort(context, "您已经表过态啦");
            return;
        }
        // Shows the server's up count plus one, for example 7 becomes "8". This is skipped while
        // content is unloaded, although the vote is still recorded locally.
        if (contentBean != null)
            up_num.setText((contentBean.getUps() + 1) + "");
        up_image.setImageResource(R.drawable.icon_up_pressed);
        YoYo.with(Techniques.Pulse).playOn(up_image);
        hasUp = true;
        // Storing 1 makes `initData` restore the pressed up icon when this article is opened
        // again.
        ConfigUtil.GiveAttitudeTo(contentId, 1);
        ClientAccessData clientAccessData = new ClientAccessData();
        JctdTopicContUpDownBean parameter = new JctdTopicContUpDownBean();
        parameter.setContentId(contentId);
        parameter.setSiteId(ConfigUtil.getSiteId());
        parameter.setUserId(ConfigUtil.getUserId());
        clientAccessData.getParameters().add(parameter);
        HttpUtil.postData(Constants.URL.TOPIC_CONTENT_UP, clientAccessData,
                new ServerResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, ServerAccessData response) {
                super.onSuccess(statusCode, headers, response);
                JctdCommonResponseBean bean = JSON.parseArray(response.getData().toString(),
                        JctdCommonResponseBean.class).get(0);
                if (bean.getStatus()) {
                } else {
                }
            }
        });
    }
}
