/*
 * Lets the user register a visitor for their home. initData shows the site and house saved in
 * ConfigUtil. Tapping the submit button runs submitData, which checks the visitor name, builds a
 * JctdVisitorMngBean from the form and the stored site, house and user ids, and posts it. The
 * server reply moves the progress button to complete or error. When the button reports its
 * load-complete callback, the screen closes with RESULT_OK so the caller can refresh.
 */
package com.brivivel.linquan.ui.activity;

import com.brivivel.linquan.app.Constants;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.inject.Inject;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.bean.JctdCommonResponseBean;
import com.brivivel.linquan.bean.JctdVisitorMngBean;
import com.brivivel.linquan.common.http.ClientAccessData;
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.http.ServerAccessData;
import com.brivivel.linquan.common.http.ServerResponseHandler;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.common.utils.TipUtil;
import com.brivivel.linquan.ui.base.BaseActivity;
import com.brivivel.linquan.view.progressbutton.ActionProcessButton;
import com.brivivel.linquan.view.progressbutton.ProcessButton;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 访客通行--新建视图
 */
@ContentView(R.layout.visit_record)
public class VisitWriteActivity extends BaseActivity implements View.OnClickListener {


    /**
     * One shared request holder for the whole screen; submitData empties its parameter list before
     * adding the new bean.
     */
    @Inject
    ClientAccessData data;     //用于封装各种接口数据

    @InjectView(R.id.action_bar_title)
    private TextView action_bar_title;
    @InjectView(R.id.visit_name)
    private EditText visit_name;    //访客姓名
    @InjectView(R.id.visit_purpose)
    private EditText visit_purpose; //来访目的
    /**
     * Checked means the visitor comes by car, sent as the bean's car flag.
     */
    @InjectView(R.id.kaiche_yes)
    private RadioButton kaiche_yes;
    /**
     * Checked sends gender 1, anything else sends 2.
     */
    @InjectView(R.id.male)
    private RadioButton male;
    @InjectView(R.id.site)
    private TextView site;
    @InjectView(R.id.house)
    private TextView house;

    @InjectView(R.id.btn_submit)
    private ActionProcessButton btn_submit;

    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page opened in onResume under the same simple class name, so the analytics
        // start and end calls stay paired.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initData() {
        action_bar_title.setText("访客通行");
        site.setText(ConfigUtil.getSite());
        // Building and house are joined with no separator, so building "3" and house "201" show as
        // "3201".
        house.setText(ConfigUtil.getBuilding()+ConfigUtil.getHouse());
    }

    private void submitData(){

        String strVisitName = visit_name.getText().toString();
        // A blank name stops the submit here: the field shakes, a tip is shown and no request is
        // sent.
        if(TextUtils.isEmpty(strVisitName)){
            YoYo.with(Techniques.Shake).playOn(visit_name);
            TipUtil.showShort(this.context, "请输入访客姓名");
            return ;
        }
        String strVisitPurpose = visit_purpose.getText().toString();
        // The purpose is optional and is sent as an empty string when left blank.
        if(TextUtils.isEmpty(strVisitPurpose)){
            strVisitPurpose = "";
        }

        JctdVisitorMngBean bean = new JctdVisitorMngBean();
        bean.setSiteId(ConfigUtil.getSiteId());
        bean.setHouseId(ConfigUtil.getHouseId());
        bean.setUserId(ConfigUtil.getUserId());
        bean.setVisitorName(strVisitName);
        bean.setCar(kaiche_yes.isChecked());
        bean.setGender(male.isChecked()?1:2);  //1:男;2:女
        bean.setGoal(strVisitPurpose);
        //塞入接口需要的bean（替换上次提交的）
        data.getParameters().clear();
        data.getParameters().add(bean);

        //提交数据
        btn_submit.setState(ProcessButton.ButtonState.loading);
        HttpUtil.postData(Constants.URL.VISITOR_RECORD, data, new ServerResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, ServerAccessData response) {
                super.onSuccess(statusCode, headers, response);
                // The reply data is parsed as a JSON array, and only the status of its first
                // element decides the outcome.
                JctdCommonResponseBean bean = JSON.parseArray(response.getData().toString(), JctdCommonResponseBean.class).get(0);
                if(bean.getStatus()){
                    btn_submit.setState(ProcessButton.ButtonState.complete);
                }else{
                    btn_submit.setState(ProcessButton.ButtonState.error);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Both network failures and non-success responses end in the error state.
                btn_submit.setState(ProcessButton.ButtonState.error);
            }

        });
    }

    @Override
    protected void setListener() {
        btn_submit.setOnClickListener(this);
        // Closing the screen waits for this button callback rather than happening straight after a
        // successful reply.
        btn_submit.setOnLoadCompleteListener(new ProcessButton.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete() {
                VisitWriteActivity.this.setResult(RESULT_OK, null);
                VisitWriteActivity.this.finish();
            }
        });
    }
    @Override
    public void onClick(View v) {
        // Only btn_submit registers this listener, so every click here means a submit.
        submitData();
    }
}
