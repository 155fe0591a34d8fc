/*
 * A form for filing a complaint about property management. It needs a title and a description and
 * can attach uploaded images from BaseImageWriteActivity. readyForSubmit checks the two fields.
 * submitData reads them without checking again, fills a JctdPraiseCompainBean with the ids from
 * ConfigUtil and posts it to COMPLAINT_RECORD. The server's status sets the submit button to
 * complete or error.
 */
package com.brivivel.linquan.ui.activity.record;

import com.brivivel.linquan.app.Constants;
import android.text.TextUtils;
import android.widget.EditText;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.bean.JctdCommonResponseBean;
import com.brivivel.linquan.bean.JctdPraiseCompainBean;
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.http.ServerResponseHandler;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.common.utils.TipUtil;
import com.brivivel.linquan.ui.base.BaseImageWriteActivity;
import com.brivivel.linquan.view.progressbutton.ProcessButton;

import java.util.List;

import org.apache.http.Header;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.complain_wuye_write)
public class ComplainWriteActivity extends BaseImageWriteActivity {

    @InjectView(R.id.et_title)
    private EditText et_title;
    @InjectView(R.id.et_desc)
    private EditText et_desc;

    @Override
    protected void initData() {
        super.initData();
        action_bar_title.setText("投诉物业");
    }

    @Override
    protected void submitData() {
        // No validation happens here; empty fields are caught only by readyForSubmit.
        String title = et_title.getText().toString();
        String desc = et_desc.getText().toString();
        JctdPraiseCompainBean addBean = new JctdPraiseCompainBean();
        addBean.setSiteId(ConfigUtil.getSiteId());
        addBean.setHouseId(ConfigUtil.getHouseId());
        addBean.setUserId(ConfigUtil.getUserId());
        addBean.setTitle(title);
        addBean.setDescription(desc);
        // The whole uploaded URL list is attached. No title image is set, so an empty list is
        // accepted.
        addBean.setContentImgList(uploadedImageUrlList);
        btn_submit.setText("正在提交内容...");
        // Same bean type as the praise form; only this endpoint and the screen differ.
        HttpUtil.postBean(Constants.URL.COMPLAINT_RECORD, addBean, new
                ServerResponseHandler<JctdCommonResponseBean>() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, List<JctdCommonResponseBean> response) {
                        // Only the first response element's status decides complete versus error.
                        JctdCommonResponseBean info = response.get(0);
                        if (info.getStatus()) {
                            btn_submit.setState(ProcessButton.ButtonState.complete);
                        } else {
                            btn_submit.setState(ProcessButton.ButtonState.error);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // A transport failure runs the handler's failure logic first, then sets
                        // the error state.
                        super.onFailure(statusCode, headers, responseString, throwable);
                        btn_submit.setState(ProcessButton.ButtonState.error);

                    }
                });
    }

    /**
     * Returns true only when both the title and description are non-empty.
     */
    @Override
    protected boolean readyForSubmit() {
        boolean ready = false;
        //验证标题
        String title = et_title.getText().toString();
        // The description is checked only once the title passes, so each attempt shakes and names
        // at most one field.
        if (TextUtils.isEmpty(title)) {
            YoYo.with(Techniques.Shake).playOn(et_title);
            TipUtil.showShort(context, "请输入标题");
            ready = false;
        } else {
            String desc = et_desc.getText().toString();
            //验证备注
            if (TextUtils.isEmpty(desc)) {
                YoYo.with(Techniques.Shake).playOn(et_desc);
                TipUtil.showShort(context, "请输入相关细节");
                ready = false;
            } else {
                ready = true;
            }
        }
        return ready;
    }
}
