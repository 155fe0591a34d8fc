/*
 * A form for writing a forum post. A grid of eight category labels picks a numeric content type,
 * the description is required, and uploaded images come from BaseImageWriteActivity's
 * uploadedImageUrlList. submitData fills a JctdTopicContAddBean with the site, house and user ids
 * from ConfigUtil and posts it to TOPIC_CONTENT_ADD. The server's status sets the submit button to
 * complete or error. When the button reports its load as complete, the activity returns RESULT_OK
 * and finishes. colors and texts are parallel arrays indexed by grid position.
 */
package com.brivivel.linquan.ui.activity.record;

import com.brivivel.linquan.app.Constants;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.bean.JctdCommonResponseBean;
import com.brivivel.linquan.bean.JctdTopicContAddBean;
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.http.ServerResponseHandler;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.common.utils.TipUtil;
import com.brivivel.linquan.ui.base.BaseImageWriteActivity;
import com.brivivel.linquan.view.custom.CustomEditTextView;
import com.brivivel.linquan.view.custom.NoScrollGridView;
import com.brivivel.linquan.view.progressbutton.ProcessButton;

import java.util.List;

import org.apache.http.Header;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.forum_write)
public class BBSWriteActivity extends BaseImageWriteActivity implements AdapterView.OnItemClickListener {

    @InjectView(R.id.et_title)
    private CustomEditTextView et_title;
    @InjectView(R.id.et_desc)
    private EditText et_desc;
    /**
     * Content type sent with the post. It starts at 11, the first category's code, so a post made
     * without tapping any category goes out as 11.
     */
    private int tag = 11;
    /**
     * Background colour for each category, in the same order as texts. onItemClick indexes it for
     * every i below texts.length, so it needs at least as many entries as texts.
     */
    public static int[] colors = {R.color.bbs_fenxiang,
            R.color.bbs_bangmang,
            R.color.bbs_tiaozao,
            R.color.bbs_huodong,
            R.color.bbs_biaoyang,
            R.color.bbs_jianyi,
            R.color.bbs_haoren,
            R.color.bbs_qita
    };

    /**
     * Category labels. Their count sets the grid's size and the loop bound in onItemClick.
     */
    public static String[] texts = {"社区分享",
            "快来帮忙",
            "跳蚤市场",
            "发起活动",
            "表扬物业",
            "意见建议",
            "好人好事",
            "其他"};
    @InjectView(R.id.gv_tag)
    NoScrollGridView gv_tag;

    private void initGridView() {
        // The adapter only renders labels: getItem returns null and the id is the position,
        // because the click handler works from the position alone.
        gv_tag.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused; otherwise tag_text_item is inflated.
                if (convertView == null) {
                    convertView = View.inflate(BBSWriteActivity.this, R.layout.tag_text_item, null);
                }
                TextView text = (TextView) convertView.findViewById(R.id.text);
                text.setText(texts[position]);
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                return texts.length;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Recolours every cell on each tap: the chosen one gets its category colour and all others
        // get bbs_disable, so exactly one looks selected. getChildAt counts the grid's current
        // child views, so this expects all eight cells to be laid out as children.
        for (int i = 0; i < texts.length; i++) {
            if (position == i) {
                parent.getChildAt(i).setBackgroundColor(getResources().getColor(colors[i]));
            } else {
                parent.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.bbs_disable));
            }
        }
        // Maps position to the server code. Positions 0 to 6 give 11 to 17, and position 7 gives
        // 19, skipping 18. Any other position also falls back to 19. Example: tapping "跳蚤市场" at
        // position 2 sets tag to 13.
        switch (position) {
            case 0:
                //"社区分享";
                tag = 11;
                break;
            case 1:
                //"快来帮忙";
                tag = 12;
                break;
            case 2:
                //"跳蚤市场";
                tag = 13;
                break;
            case 3:
                //"发起活动";
                tag = 14;
                break;
            case 4:
                //"表扬物业";
                tag = 15;
                break;
            case 5:
                //"意见建议";
                tag = 16;
                break;
            case 6:
                //"好人好事";
                tag = 17;
                break;
            case 7:
                //"其他";
                tag = 19;
                break;
            default:
                tag = 19;
                break;
        }
    }

    @Override
    protected void initData() {
        super.initData();
        action_bar_title.setText("发表帖子");
        // Fills the category grid once, during initData.
        initGridView();
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Grid taps go to onItemClick above. Submit clicks go to this activity's inherited click
        // handler.
        gv_tag.setOnItemClickListener(this);
        btn_submit.setOnClickListener(this);
        btn_submit.setOnLoadCompleteListener(new ProcessButton.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete() {
                // The caller gets RESULT_OK only after the button's completion, which follows a
                // successful server status.
                setResult(RESULT_OK, null);
                finish();
            }
        });
    }

    @Override
    protected void submitData() {
        String desc = et_desc.getText().toString();
        // An empty description stops the submit here with a shake and a toast, so nothing is
        // posted.
        if (TextUtils.isEmpty(desc)) {
            YoYo.with(Techniques.Shake).playOn(et_desc);
            TipUtil.showShort(context, "请输入相关细节");
            return;
        }
        JctdTopicContAddBean addBean = new JctdTopicContAddBean();
        addBean.setSiteId(ConfigUtil.getSiteId());
        addBean.setHouseId(ConfigUtil.getHouseId());
        addBean.setUserId(ConfigUtil.getUserId());
        // The chosen category code becomes the content type. The title is always sent as an empty
        // string.
        addBean.setContentType(tag);
        addBean.setTitle("");
        addBean.setTxt(desc);
        addBean.setUserName(ConfigUtil.getUserName());
        addBean.setContentImgList(uploadedImageUrlList);
        // The title image is the first uploaded URL. This expects uploadedImageUrlList to hold at
        // least one entry, because get(0) on an empty list throws IndexOutOfBoundsException.
        addBean.setTitleImg(uploadedImageUrlList.get(0));
        // Replaces the button text while the request runs.
        btn_submit.setText("正在提交帖子...");
        HttpUtil.postBean(Constants.URL.TOPIC_CONTENT_ADD, addBean, new
                ServerResponseHandler<JctdCommonResponseBean>() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, List<JctdCommonResponseBean> response) {
                        // Only the first response element is read. Its status alone decides
                        // complete versus error.
                        JctdCommonResponseBean info = response.get(0);
                        if (info.getStatus()) {
                            btn_submit.setState(ProcessButton.ButtonState.complete);
                        } else {
                            btn_submit.setState(ProcessButton.ButtonState.error);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // A transport failure runs the handler's own failure logic first, then
                        // puts the button into its error state.
                        super.onFailure(statusCode, headers, responseString, throwable);
                        btn_submit.setState(ProcessButton.ButtonState.error);

                    }
                });
    }

    /**
     * Returns true only when the description is non-empty.
     */
    @Override
    protected boolean readyForSubmit() {
        String desc = et_desc.getText().toString();
        boolean ready = false;
        //验证备注
        if (TextUtils.isEmpty(desc)) {
            // Besides returning false, an empty description shakes the field and shows a toast.
            YoYo.with(Techniques.Shake).playOn(et_desc);
            TipUtil.showShort(context, "请输入相关细节");
            ready = false;
        } else {
            ready = true;
        }
        return ready;
    }
}
