/*
 * Shows a shop's detail page on top of BaseDetailActivity, reading the inherited contentBean and
 * imageList. contentBean supplies the action bar title, the avatar and the up and down counts,
 * which become a whole-number good-rate percentage shown both as text and as progress. imageList
 * feeds a horizontal strip of thumbnails through ImageListAdapter. The adapter relies on initData
 * having already set imageSize and imageHeight, because every cell is sized from them. Tapping a
 * thumbnail hands every image URL and description, plus the tapped position, to
 * BrowsePictureActivity.
 */
package com.brivivel.linquan.ui.activity.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivivel.iquanlin.R;
import com.brivivel.linquan.app.ImageLoaderHelper;
import com.brivivel.linquan.common.utils.DimenUtils;
import com.brivivel.linquan.ui.activity.BrowsePictureActivity;
import com.brivivel.linquan.ui.base.BaseDetailActivity;
import com.brivivel.linquan.view.custom.HorizontalListView;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.shop_detail)
public class ShopDetailActivity extends BaseDetailActivity {

    @InjectView(R.id.progressBar)
    private ProgressBar progressBar;
    @InjectView(R.id.avatar)
    private ImageView avatar;
    @InjectView(R.id.goodRate)
    private TextView goodRate;

    /**
     * Screen width in pixels, read once when the activity object is created; initData derives the
     * thumbnail size from it.
     */
    int width = DimenUtils.getScreenSize()[0];
    int imageHeight;
    int imageSize;
    @InjectView(R.id.imageListView)
    private HorizontalListView imageListView;

    @Override
    protected void initData() {
        super.initData();
        // Fits three thumbnails across after taking 28dp off the width. Example: a 1080px screen
        // at density 3 gives 28dp = 84px, so (1080 - 84) / 3 = 332.
        imageSize = (width - DimenUtils.dpToPx(getResources(), 28)) / 3;
        // Height keeps a 0.718 ratio to the width and is truncated to an int: 332 * 0.718 =
        // 238.376, giving 238.
        imageHeight = (int) (imageSize * 0.718);
        // The strip itself is set to the thumbnail height, so the row holds exactly one line of
        // images.
        ViewGroup.LayoutParams params = imageListView.getLayoutParams();
        params.height = imageHeight;
        imageListView.setLayoutParams(params);
    }

    @Override
    protected void initSelfContent() {
        action_bar_title.setText(contentBean.getTitle());

        //avatar
        String imageUrl = contentBean.getTitleImg() + DimenUtils.getSmallImageStr(avatar);
        // The URL is titleImg with the string that DimenUtils.getSmallImageStr builds from the
        // avatar view appended to it.
        ImageLoaderHelper.displayImage(imageUrl, avatar);
        // This is integer percent, ups * 100 / (ups + downs), truncated. 3 ups and 1 down give 75,
        // and 2 and 1 give 66. When ups is 0 the result is 0 without dividing, so a shop with no
        // votes at all avoids 0 / 0.
        int goodRateInt = contentBean.getUps() == 0 ? 0 : contentBean.getUps() * 100
                / (contentBean.getUps() + contentBean.getDowns());
        goodRate.setText(goodRateInt + "%");
        // The progress bar gets the same 0 to 100 value as the text.
        progressBar.setProgress(goodRateInt);
    }

    @Override
    protected void initSelfImageLayout() {
        // With no images the strip is hidden and no adapter is set; with images it is shown again.
        if (imageList == null || imageList.isEmpty()) {
            imageListView.setVisibility(View.GONE);
        } else {
            imageListView.setVisibility(View.VISIBLE);
            imageListView.setAdapter(new ImageListAdapter());
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        imageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Parallel arrays are built from the whole list, not just the tapped item, so the
                // viewer can page through every image, starting at position.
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
    }

    /**
     * Reads imageList each time it is asked, so getCount tracks the current list size. getItem and
     * getItemId return the position instead of the bean.
     */
    private class ImageListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; otherwise item_article_image is inflated with no parent.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_article_image, null);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.image);
            //高度可以设置为相同
            ViewGroup.LayoutParams imageParams = image.getLayoutParams();
            // Every cell is forced to imageSize by imageHeight, which matches the strip height set
            // in initData.
            imageParams.height = imageHeight;
            imageParams.width = imageSize;
            image.setLayoutParams(imageParams);
            // The thumbnail URL is contentImg plus the size string for this image view, the same
            // pattern used for the avatar.
            String imageUrl = imageList.get(position).getContentImg()
                    + DimenUtils.getSmallImageStr(image);
            ImageLoaderHelper.displayImage(imageUrl, image);
            return convertView;
        }
    }

}
