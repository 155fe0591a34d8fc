/*
 * Shows one article: its header, body HTML, image strip, up/down vote counts and a paged comment
 * list, and lets the user vote once and post comments or replies. initData and loadData both start
 * two independent POST requests, one for the article and one for page 0 of comments, and each
 * response handler fills its own views when it returns. The fields imageList, commentList and
 * commentIndex are shared between those handlers, the adapters and the pull-to-refresh callbacks.
 * Votes are stored locally through ConfigUtil before the server call, so the pressed icons can be
 * restored on the next visit.
 */
package com.brivivel.linquan.ui.activity;

import com.brivivel.linquan.app.Constants;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.brivivel.linquan.common.utils.DimenUtils;
import com.brivivel.linquan.common.utils.TipUtil;
import com.brivivel.linquan.ui.adapter.CommentAdapter;
import com.brivivel.linquan.ui.base.BaseActivity;
import com.brivivel.linquan.view.custom.HorizontalListView;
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

@ContentView(R.layout.shop_detail)
public class ShopDetailActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ScrollView> {

    /**
     * Views are bound by RoboGuice field injection after the content view is set, so none of them
     * may be used before initData runs.
     */
    @InjectView(R.id.action_bar_title)
    private TextView action_bar_title; // 标题

    @InjectView(R.id.tv_type)
    private TextView tv_type; // 类型

    @InjectView(R.id.from)
    private TextView from; // 来源

    @InjectView(R.id.avatar)
    private ImageView avatar; // 头像

    @InjectView(R.id.date)
    private TextView date; // 日期

    @InjectView(R.id.goodRate)
    private TextView goodRate; // 好评率

    @InjectView(R.id.progressBar)
    private ProgressBar progressBar; // 好评率进度条

    /**
     * Article ID passed in the launching intent under the key "contentId"; every request in this
     * screen is keyed by it.
     */
    @InjectExtra("contentId")
    private int contentId; // 文章ID

    @InjectView(R.id.up_layout)
    private View up_layout; // 支持布局

    @InjectView(R.id.down_layout)
    private View down_layout; // 反对布局

    @InjectView(R.id.up_num)
    private TextView up_num; // 支持人数

    @InjectView(R.id.down_num)
    private TextView down_num; // 反对人数

    @InjectView(R.id.up_image)
    private ImageView up_image; // 支持图标

    @InjectView(R.id.down_image)
    private ImageView down_image; // 反对图标

    @InjectView(R.id.imageListView)
    private HorizontalListView imageListView; // 图片horizontalListView

    @InjectView(R.id.commentListView)
    private NoScrollListView commentListView; // 评论listView

    @InjectView(R.id.comment_layout)
    private View comment_layout; // 评论布局

    @InjectView(R.id.content)
    private NoScrollWebView content; // 文章内容展示

    @InjectView(R.id.pull_refresh_list)
    private PullToRefreshScrollView pull_refresh_list;

    @InjectView(R.id.et_comment)
    private EditText et_comment; // 评论输入框

    @InjectView(R.id.iv_send)
    private ImageView iv_send; // 评论发送

    @InjectView(R.id.iv_collect)
    private ImageView iv_collect; // 收藏

    @Inject
    private InputMethodManager inputMethodManager;

    // 当前屏幕宽
    int width = DimenUtils.getScreenSize()[0];

    // 当前评论listview的页码
    private int commentIndex;

    /**
     * Stays null until the article request succeeds; the vote handlers check for null before
     * adding one to its counts.
     */
    private JctdTopicContResBean contentBean;

    /**
     * Injected once and then cleared and refilled in place, so the CommentAdapter and this
     * activity keep working on the same list object.
     */
    @Inject
    private ArrayList<JctdCommentBean> commentList; // 评论列表
    private CommentAdapter adapter;

    /**
     * Request body of the most recent comment send, rebuilt on every send.
     */
    JctdCommentAddBean oneItem;

    /**
     * Filled from the article response; the thumbnail adapter and both image click paths index
     * into it.
     */
    private ArrayList<JctdTopicContImgResBean> imageList; // 图片列表

    /**
     * Thumbnail width in pixels, set in initData and read by ImageListAdapter for every cell.
     */
    int imageSize;

    /**
     * Thumbnail height in pixels, also used as the height of the whole horizontal strip.
     */
    int imageHeight;

    // Html图片加载实现
    Html.ImageGetter imgGetter = new Html.ImageGetter() {
        // Opens the source URL and decodes the stream into a Drawable, blocking while it
        // downloads.
        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            URL url;
            try {
                url = new URL(source);
                drawable = Drawable.createFromStream(url.openStream(), ""); // 获取网路图片
            } catch (Exception e) {
                return drawable;
            }
            // Bounds set to the image's own size, so the HTML text shows it without scaling.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    /**
     * Reloads both the article and the first comment page, with the page counter reset before the
     * comment request is sent.
     */
    @Override
    protected void loadData() {
        super.loadData();
        initContent(); // 获取内容
        commentIndex = 0;
        initComments(commentIndex); // 获取评论
    }

    @Override
    protected void initData() {
        // Mode BOTH turns on pull-down, which reloads page 0, and pull-up, which loads the next
        // page.
        setContentView(R.layout.shop_detail);

        // 设置允许下拉刷新和上拉加载更多
        pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);

        initContent(); // 获取内容
        initComments(0); // 获取评论

        // 判断用户是否已经表过态
        if (ConfigUtil.hasGiveAttitude(contentId) == 1) {
            up_image.setImageResource(R.drawable.icon_up_pressed);
        } else if (ConfigUtil.hasGiveAttitude(contentId) == 2) {
            down_image.setImageResource(R.drawable.icon_down_pressed);
        }

        // 初始化图片
        imageSize = (width - DimenUtils.dpToPx(getResources(), 28)) / 3; // 图片宽度
        // The height keeps a 0.718 ratio to the width: 332 * 0.718 = 238.376, which truncates to
        // 238px.
        imageHeight = (int) (imageSize * 0.718); // 图片高度

        // The strip's height must match the thumbnail height because the horizontal list does not
        // measure its children for this.
        ViewGroup.LayoutParams lp = imageListView.getLayoutParams();
        lp.height = imageHeight;
        imageListView.setLayoutParams(lp);
    }

    /**
     * 获取文章
     */
    private void initContent() {
        // The loading view stays up until one of the two callbacks hides it.
        showLoadingView();

        ClientAccessData data = new ClientAccessData();
        jctdTopicContReqBean bean = new jctdTopicContReqBean();
        bean.setContentId(contentId); // 文章ID
        data.getParameters().add(bean);

        HttpUtil.postData(Constants.URL.QUERY_TOPIC_CONTENT, data, new ServerResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, ServerAccessData response) {
                super.onSuccess(statusCode, headers, response);

                hideLoadingView(); // 隐藏加载中提示
                hideErrorView(); // 隐藏错误提示

                // The response data is parsed as a JSON array and only its first element is used.
                List<JctdTopicContResBean> contents = JSON.parseArray(response.getData().toString(), JctdTopicContResBean.class);
                // An empty array means the server has no such article, so the error view replaces
                // the content.
                if (contents.isEmpty()) {
                    showErrorView(); // 文章已被删除
                    return;
                }
                contentBean = contents.get(0);

                // Must be set before initImage, which decides the strip's visibility from it.
                imageList = contentBean.getContentImg();

                initImage();

                action_bar_title.setText(contentBean.getTitle());
                tv_type.setText(AppUtil.getContentType(contentBean.getContentType()));
                from.setText("发布者：" + contentBean.getOrigin());
                // The avatar URL is the title image URL with a size suffix that DimenUtils builds
                // for the target view.
                String imageUrl = contentBean.getTitleImg() + DimenUtils.getSmallImageStr(avatar);
                MyApplication.getInstance().getImageloader().displayImage(imageUrl, avatar);
                date.setText(DateUtil.getSimpleDate(contentBean.getReleaseDate().getTime()));

                up_num.setText(contentBean.getUps() + "");
                down_num.setText(contentBean.getDowns() + "");

                // Approval is the integer share of up votes: 3 ups and 1 down give 300 / 4 = 75%.
                int rate = 0;
                // With no up votes the rate is 0; this also avoids dividing by zero when both
                // counts are 0.
                if (contentBean.getUps() == 0) {
                    rate = 0;
                } else {
                    rate = contentBean.getUps() * 100 / (contentBean.getUps() + contentBean.getDowns());
                }
                goodRate.setText(rate + "%");
                progressBar.setProgress(rate);

                // The article body is HTML and goes straight into the WebView as UTF-8.
                content.loadData(contentBean.getTxt(), "text/html; charset=UTF-8", null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                hideLoadingView(); // 隐藏加载中提示
                showErrorView(); // 显示错误提示
            }
        });
    }

    /**
     * 显示文章图片
     */
    protected void initImage() {
        // Hidden when the article has no images, so the strip takes no space.
        if (imageList == null || imageList.isEmpty()) {
            imageListView.setVisibility(View.GONE);
        } else {
            imageListView.setVisibility(View.VISIBLE);
            // A new adapter is created on each load, so it always reads the current imageList.
            imageListView.setAdapter(new ImageListAdapter());
        }
    }

    /**
     * 初始化评论
     * 
     * @param pageNo 页码
     */
    private void initComments(final int pageNo) {
        ClientAccessData data = new ClientAccessData();
        JctdCommentListReqBean bean = new JctdCommentListReqBean();
        bean.setContentId(contentId);
        bean.setSiteId(ConfigUtil.getSiteId());
        bean.setPageNo(pageNo);
        // Comments are fetched four per page.
        bean.setPageSize(4);

        data.getParameters().add(bean);

        HttpUtil.postData(Constants.URL.GET_COMMENT, data, new ServerResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, ServerAccessData response) {
                super.onSuccess(statusCode, headers, response);
                // 结束刷新
                pull_refresh_list.onRefreshComplete();

                ArrayList<JctdCommentBean> temp = (ArrayList<JctdCommentBean>) JSON.parseArray(response.getData()
                        .toString(), JctdCommentBean.class);

                // 如果是刷新删除原有的数据
                if (pageNo == 0) {
                    commentIndex = 0;
                    commentList.clear();
                }

                // An empty later page only shows a toast and keeps the list as it is; an empty
                // first page hides the comment section and pushes the cleared list to the adapter.
                if (temp == null || temp.isEmpty()) {
                    if (pageNo != 0) {
                        TipUtil.showShort(context, "已经没有更多数据了");
                    } else {
                        comment_layout.setVisibility(View.GONE);
                        updateListView();
                    }
                } else {
                    // The counter goes up only when a page brings rows.
                    commentIndex++;
                    commentList.addAll(temp);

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
     * Builds the CommentAdapter on first use and afterwards hands it the same list and asks it to
     * redraw. The adapter also gets the comment box and the article ID.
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
        imageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies the URL and caption of every image into parallel arrays, so the picture
                // browser can page through all of them starting at the one tapped.
                String[] images = new String[imageList.size()];
                String[] txts = new String[imageList.size()];
                Bundle bundle = new Bundle();
                for (int i = 0; i < imageList.size(); i++) {
                    images[i] = imageList.get(i).getContentImg();
                    txts[i] = imageList.get(i).getDescription();
                }

                bundle.putStringArray("images", images);
                bundle.putStringArray("txts", txts);
                bundle.putInt("index", position);
                openActivity(BrowsePictureActivity.class, bundle);
            }
        });

        up_layout.setOnClickListener(this); // 支持布局
        down_layout.setOnClickListener(this); // 反对布局
        iv_send.setOnClickListener(this); // 评论发送
        pull_refresh_list.setOnRefreshListener(this);

        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Pull-down always reloads from page 0.
        commentIndex = 0;
        initComments(commentIndex);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Pull-up asks for the page after the current counter.
        initComments(commentIndex + 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Opens the picture browser with all images but no starting index.
        case R.id.iv_image:
            String[] images = new String[imageList.size()];
            String[] txts = new String[imageList.size()];
            Bundle bundle = new Bundle();
            for (int i = 0; i < imageList.size(); i++) {
                images[i] = imageList.get(i).getContentImg();
                txts[i] = imageList.get(i).getDescription();
            }
            bundle.putStringArray("images", images);
            bundle.putStringArray("txts", txts);
            openActivity(BrowsePictureActivity.class, bundle);
            break;
        case R.id.up_layout: // 支持布局
            upArticle();
            break;
        case R.id.down_layout: // 反对布局
            downArticle();
            break;
        case R.id.iv_send: // 评论发送
            sendComment();
            break;
        default:
            break;
        }
    }

    /**
     * 发送评论
     */
    private void sendComment() {
        // A user ID of 0 or less counts as logged out, so the login prompt is shown instead of
        // sending.
        if (ConfigUtil.getUserId() <= 0) {
            showLoginTipDialog();
            return;
        }

        String txt = et_comment.getText().toString();

        // Empty input shakes the text box and sends nothing.
        if (TextUtils.isEmpty(txt)) {
            YoYo.with(Techniques.Shake).playOn(et_comment);
            return;
        }

        oneItem = new JctdCommentAddBean();
        oneItem.setContentId(contentId);
        oneItem.setSiteId(ConfigUtil.getSiteId());
        oneItem.setUserId(ConfigUtil.getUserId());

        int relation = 0;

        // 输入框的tag为被回复的评论，为空则是直接评论
        JctdCommentBean cb = (JctdCommentBean) et_comment.getTag();
        if (cb == null) {
            relation = 1;
            oneItem.setReplyId(0); // 回复ID
        } else {
            // A reply sends 2 when the target's relationship is 1, 2 or 4, sends 4 when it is 3 or
            // 5, and keeps 0 for any other value.
            switch (cb.getRelationship()) {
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

            // The reply ID carries the user ID of the author being answered, not the comment's ID.
            oneItem.setReplyId(cb.getUserId()); // 回复ID
        }

        oneItem.setRelationship(relation); // 用户间关系

        oneItem.setTxt(txt); // 留言内容

        ClientAccessData data = new ClientAccessData();
        data.getParameters().add(oneItem);

        HttpUtil.postData(Constants.URL.COMMENT_ADD, data, new ServerResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, ServerAccessData response) {
                super.onSuccess(statusCode, headers, response);

                // The status is read from the first element of the returned array.
                JctdCommonResponseBean bean = JSON
                        .parseArray(response.getData().toString(), JctdCommonResponseBean.class).get(0);
                if (bean.getStatus()) {
                    TipUtil.showShort(context, "发表评论成功");
                    // The hint, the tag and the text are all cleared, so the next send is a plain
                    // comment again.
                    et_comment.setHint("");
                    et_comment.setTag(null); // 回复已发出，之后的评论不再是回复
                    et_comment.setText("");

                    // 隐藏输入法
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    // Reloads page 0 so the new comment appears and the page counter starts over.
                    initComments(0);
                } else {
                    TipUtil.showShort(context, "发表评论失败");
                }
            }
        });
    }

    /**
     * Per-screen vote flags; together with the stored attitude they stop a second vote during this
     * visit.
     */
    private boolean hasUp = false;
    private boolean hasDown = false;

    /**
     * 不支持文章
     */
    private void downArticle() {
        // The checks run in order: a vote already stored, then login, then a vote made in this
        // session; only if all pass is the vote applied.
        if (ConfigUtil.hasGiveAttitude(contentId) != 0) {
            TipUtil.showShort(context, "您已经表过态啦");
        } else if (!ConfigUtil.isLoginSuccess()) {
            showLoginTipDialog();
            return;
        } else if (hasDown || hasUp) {
            TipUtil.showShort(context, "您已经表过态啦");
        } else {
            // 更新UI
            if (contentBean != null) // 文章加载后才有原数
                down_num.setText(contentBean.getDowns() + 1 + "");
            down_image.setImageResource(R.drawable.icon_down_pressed);
            YoYo.with(Techniques.Pulse).playOn(down_image);
            hasDown = true;

            // 保存到本地
            ConfigUtil.GiveAttitudeTo(contentId, 2);

            // 请求接口
            ClientAccessData data = new ClientAccessData();
            JctdTopicContUpDownBean bean = new JctdTopicContUpDownBean();
            bean.setContentId(contentId);
            bean.setSiteId(ConfigUtil.getSiteId());
            bean.setUserId(ConfigUtil.getUserId());

            data.getParameters().add(bean);

            HttpUtil.postData(Constants.URL.TOPIC_CONTENT_DOWN, data, new ServerResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, ServerAccessData response) {
                    super.onSuccess(statusCode, headers, response);

                    // The status returned by the server does not change anything shown or stored.
                    JctdCommonResponseBean bean = JSON.parseArray(response.getData().toString(),
                            JctdCommonResponseBean.class).get(0);

                    if (bean.getStatus()) {
                    } else {

                    }
                }

            });
        }
    }

    /**
     * 支持文章
     */
    private void upArticle() {
        // Same order of checks as downArticle: stored vote, login, then this session's flags.
        if (ConfigUtil.hasGiveAttitude(contentId) != 0) {
            TipUtil.showShort(context, "您已经表过态啦");
        } else if (!ConfigUtil.isLoginSuccess()) {
            showLoginTipDialog();
            return;
        } else if (hasUp || hasDown) {
            TipUtil.showShort(context, "您已经表过态啦");
        } else {
            // 更新UI
            if (contentBean != null) // 文章加载后才有原数
                up_num.setText(contentBean.getUps() + 1 + "");
            up_image.setImageResource(R.drawable.icon_up_pressed);
            YoYo.with(Techniques.Pulse).playOn(up_image);
            hasUp = true;

            // 保存到本地
            ConfigUtil.GiveAttitudeTo(contentId, 1);

            // 请求接口
            ClientAccessData data = new ClientAccessData();
            JctdTopicContUpDownBean bean = new JctdTopicContUpDownBean();
            bean.setContentId(contentId);
            bean.setSiteId(ConfigUtil.getSiteId());
            bean.setUserId(ConfigUtil.getUserId());

            data.getParameters().add(bean);

            HttpUtil.postData(Constants.URL.TOPIC_CONTENT_UP, data, new ServerResponseHandler() {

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

    /**
     * Fills the thumbnail strip from the activity's imageList and thumbnail sizes, so it needs
     * initData and a successful article load to have run first.
     */
    private class ImageListAdapter extends BaseAdapter {

        public ImageListAdapter() {
        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the image bean.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused; only new cells are inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.article_image_item, null);
            }

            ImageView image = (ImageView) convertView.findViewById(R.id.image);

            // Each cell is resized to the thumbnail size computed in initData.
            ViewGroup.LayoutParams lp = image.getLayoutParams();
            lp.height = imageHeight;
            lp.width = imageSize;
            image.setLayoutParams(lp);

            // The image URL gets the same size suffix used for the avatar, built for this cell's
            // ImageView.
            String imageUrl = imageList.get(position).getContentImg() + DimenUtils.getSmallImageStr(image);
            MyApplication.getInstance().getImageloader().displayImage(imageUrl, image);

            return convertView;
        }

    }
}
