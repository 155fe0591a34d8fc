/*
 * Article detail screen built on BaseDetailActivity, which supplies contentBean, imageList,
 * action_bar_title, commentListView and the shared click handling. This subclass fills in the
 * title and one preview image, and opens a picture browser with every image and its description.
 */
package com.brivivel.linquan.ui.activity.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.iquanlin.R;
import com.brivivel.linquan.app.ImageLoaderHelper;
import com.brivivel.linquan.common.utils.DimenUtils;
import com.brivivel.linquan.ui.activity.BrowsePictureActivity;
import com.brivivel.linquan.ui.base.BaseDetailActivity;
import com.brivivel.linquan.view.custom.NoScrollListView;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_article_detail)
public class NewsDetailActivity extends BaseDetailActivity {

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.tv_tuji)
    private TextView tv_tuji;
    @InjectView(R.id.iv_image)
    private ImageView image;
    @InjectView(R.id.image_layout)
    private View image_layout;

    protected void initData() {
        super.initData();
        // Base initialisation runs first, and then the comment list view is looked up by id.
        commentListView = (NoScrollListView) findViewById(R.id.commentListView);
    }
    protected void initSelfContent() {
        title.setText(contentBean.getTitle());
        action_bar_title.setText("内容详情");
    }

    /**
     * Only the first image is displayed; tv_tuji is shown when there is more than one. The size
     * suffix comes from the view's measured width.
     */
    protected void initSelfImageLayout() {
        if (imageList == null || imageList.isEmpty()) {
            image_layout.setVisibility(View.GONE);
        } else {
            image_layout.setVisibility(View.VISIBLE);
            if (imageList.size() > 1) tv_tuji.setVisibility(View.VISIBLE);
            else tv_tuji.setVisibility(View.GONE);
            String imageUrl = imageList.get(0).getContentImg() + DimenUtils.getSmallImageStr(image.getMeasuredWidth());
            ImageLoaderHelper.displayImage(imageUrl, image);
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        image.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Base click handling runs first. A tap on the image builds two parallel arrays, URLs in
        // images and descriptions in txts, sharing each index.
        super.onClick(v);
        switch (v.getId()) {
        case R.id.iv_image:
            if (imageList == null) {
                break; // 文章还没有加载
            }
            String images[] = new String[imageList.size()];
            String txts[] = new String[imageList.size()];
            Bundle bundle = new Bundle();
            for (int i = 0; i < imageList.size(); i++) {
                images[i] = imageList.get(i).getContentImg();
                txts[i] = imageList.get(i).getDescription();
            }
            bundle.putStringArray("images", images);
            bundle.putStringArray("txts", txts);
            openActivity(BrowsePictureActivity.class, bundle);
            break;
        }
    }
}
