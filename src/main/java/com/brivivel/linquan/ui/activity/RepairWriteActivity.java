/*
 * Lets a resident fill in a property repair request (title, expected date, description and up to
 * four photos) and send it to the server. Photos are picked from the gallery into four slots held
 * in imageUri, and filling one slot reveals the next. Pressing submit runs the checks in onClick
 * and then getUpToken, which fetches one upload token and starts an upload for every filled slot
 * at the same time. Each finished upload adds its returned hash to imagePath, and when the count
 * reaches uploadCount, submitData posts the form. The submit button's state shows progress, and
 * its load-complete listener returns RESULT_OK and closes the screen.
 */
package com.brivivel.linquan.ui.activity;

import com.brivivel.linquan.app.Constants;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.inject.Inject;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.app.MyApplication;
import com.brivivel.linquan.bean.JctdCommonResponseBean;
import com.brivivel.linquan.bean.JctdRepairMngBean;
import com.brivivel.linquan.bean.JctdThirdPartyReqBean;
import com.brivivel.linquan.common.http.ClientAccessData;
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.http.ServerAccessData;
import com.brivivel.linquan.common.http.ServerResponseHandler;
import com.brivivel.linquan.common.qiniu.IO;
import com.brivivel.linquan.common.qiniu.JSONObjectRet;
import com.brivivel.linquan.common.qiniu.PutExtra;
import com.brivivel.linquan.common.qiniu.QiniuException;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.common.utils.TipUtil;
import com.brivivel.linquan.ui.base.BaseActivity;
import com.brivivel.linquan.view.progressbutton.ActionProcessButton;
import com.brivivel.linquan.view.progressbutton.ProcessButton;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 物业报修
 */
@ContentView(R.layout.wuye_maintain_write)
public class RepairWriteActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    @InjectView(R.id.action_bar_title)
    private TextView action_bar_title;
    @InjectView(R.id.et_title)
    private EditText et_title;
    @InjectView(R.id.date_layout)
    private View date_layout;
    @InjectView(R.id.tv_date)
    private TextView tv_date;
    @InjectView(R.id.et_desc)
    private EditText et_desc;
    @InjectView(R.id.image1)
    private ImageView image1;
    @InjectView(R.id.image2)
    private ImageView image2;
    @InjectView(R.id.image3)
    private ImageView image3;
    @InjectView(R.id.image4)
    private ImageView image4;
    /**
     * Slot i (0 to 3) matches imageN with N = i + 1 and is picked with request code i + 1; null
     * means the slot is empty.
     */
    private Uri[] imageUri =new Uri[4];
    // number of slots uploaded for this submit
    private int uploadCount;
    /**
     * Built in initData in the same order as imageUri, so index i in openOperationDialog resets
     * the matching view.
     */
    private ImageView[] imageViews;
    @InjectView(R.id.btn_submit)
    private ActionProcessButton btn_submit;
    /**
     * Created on first use in showDatePicker and then reused instead of being rebuilt on each tap.
     */
    DatePickerDialog dateDialog;

    @Inject
    ClientAccessData data; //访问服务端参数
    @Inject
    ArrayList<String> imagePath;//上传七牛成功后获得（图片名称不是地址）

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd and onPause below so that Umeng records the time spent on this
        // page.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }
    @Override
    protected void initData() {
        action_bar_title.setText("物业报修");
        // The order must match the imageUri indexes.
        imageViews=new ImageView[]{image1,image2,image3,image4};
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick does nothing, so the slot keeps its previous image.
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            if (uri == null) {
                TipUtil.showShort(context, "选择图片错误，请重试");
            } else {
                // The request code is the slot index plus one, set in openGallary. Each case
                // stores the URI, shows the picture and reveals the next slot, so slots open in
                // order; slot 4 has no next slot.
                switch (requestCode) {
                    case 1:
                        imageUri[0] = uri;
                        MyApplication.getInstance().getImageloader().displayImage(uri.toString(), image1);
                        image2.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        imageUri[1] = uri;
                        MyApplication.getInstance().getImageloader().displayImage(uri.toString(), image2);
                        image3.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        imageUri[2] = uri;
                        MyApplication.getInstance().getImageloader().displayImage(uri.toString(), image3);
                        image4.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        imageUri[3] = uri;
                        MyApplication.getInstance().getImageloader().displayImage(uri.toString(), image4);
                        break;
                }
            }
        }
    }

    @Override
    protected void setListener() {
        date_layout.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        // This fires after submitData's success handler sets the complete state, so the caller
        // gets RESULT_OK only for an accepted request.
        btn_submit.setOnLoadCompleteListener(new ProcessButton.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete() {
                setResult(RESULT_OK, null);
                finish();
            }
        });
    }

    /**
     * Called from doUpload once every picked image has uploaded, not from the button; it repeats
     * the title and description checks before posting.
     */
    private void submitData() {
        String title=et_title.getText().toString();
        if(TextUtils.isEmpty(title)){
            YoYo.with(Techniques.Shake).playOn(et_title);
            TipUtil.showShort(context, "请输入报修的标题");
            return;

        }

        String date=tv_date.getText().toString();
        String desc=et_desc.getText().toString();
        if(TextUtils.isEmpty(desc)){
            YoYo.with(Techniques.Shake).playOn(et_desc);
            TipUtil.showShort(context, "请输入保修的相关细节");
            return;
        }

        // The placeholder text means no date was chosen, so today's date is sent instead,
        // zero-padded as yyyy-MM-dd, unlike the unpadded text onDateSet writes.
        if (date.equals("期望维修时间...")) {
            date=new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
        }

        //提交数据
        JctdRepairMngBean bean = new JctdRepairMngBean();
        bean.setSiteId(ConfigUtil.getSiteId());
        bean.setHouseId(ConfigUtil.getHouseId());
        bean.setUserId(ConfigUtil.getUserId());
        bean.setTitle(title);
        bean.setRepairTime(date);
        bean.setDescription(desc);
        // Holds the hashes from doUpload in the order the uploads finished, which may differ from
        // slot order.
        bean.setContentImgList(imagePath);

        // The bean replaces the last submit's one in the injected parameters list that is posted
        // below.
        data.getParameters().clear();
        data.getParameters().add(bean);

        btn_submit.setText("正在提交...");
        btn_submit.setState(ProcessButton.ButtonState.loading);
        HttpUtil.postData(Constants.URL.REPAIR_RECORD,data, new ServerResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, ServerAccessData response) {
                super.onSuccess(statusCode, headers, response);
                // The response data is read as a JSON array. The first element's status picks
                // complete, which leads to onLoadComplete, or error, which leaves the screen open.
                JctdCommonResponseBean res = JSON.parseArray(response.getData().toString(), JctdCommonResponseBean.class).get(0);
                if (res.getStatus()) {
                    btn_submit.setState(ProcessButton.ButtonState.complete);
                }else{
                    btn_submit.setState(ProcessButton.ButtonState.error);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                btn_submit.setState(ProcessButton.ButtonState.error);
            }
        });

    }

    /**
     * Maps each tapped image view to its slot index 0 to 3.
     */
    public void choosePicture(View v) {
        switch (v.getId()) {
            case R.id.image1:
                openOperationDialog(0);
                break;
            case R.id.image2:
                openOperationDialog(1);
                break;
            case R.id.image3:
                openOperationDialog(2);
                break;
            case R.id.image4:
                openOperationDialog(3);
                break;
        }
    }

    /**
     * An empty slot goes straight to the gallery. A filled slot offers delete (item 0) or pick
     * again (item 1).
     */
    private void openOperationDialog(final int i) {
        if (imageUri[i]==null) {
            openGallary(i + 1);
        } else {
            String[] items = new String[]{"删除", "重新选择"};
            new AlertDialog.Builder(context)
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    // Clearing the URI drops the slot from the upload loop and
                                    // from the at-least-one-image check. Slots that were revealed
                                    // stay visible.
                                    imageUri[i] = null;
                                    imageViews[i].setImageResource(R.drawable.add_photo_icon);
                                    break;
                                case 1:
                                    openGallary(i + 1);
                                    break;
                            }
                        }
                    })
                    .create().show();
        }
    }

    /**
     * The request code comes back in onActivityResult and tells it which slot to fill.
     */
    private void openGallary(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    public static String bucketName = "demobucket";
    public static String domain = bucketName + ".qiniudn.com";
    public String uptoken = "<token>";

    /**
     * Runs on every submit tap and starts the uploads only once a token has arrived, so uploads
     * never use a token from an earlier attempt.
     */
    private void getUpToken(){
        //多张图片的上传token只有一个
        RequestParams params = new RequestParams();
        ClientAccessData data = new ClientAccessData();
        JctdThirdPartyReqBean bean = new JctdThirdPartyReqBean();
        data.getParameters().add(bean);
        // The token request sends a ClientAccessData that wraps one empty third-party bean,
        // serialized by fastjson under the param field.
        params.put("param", com.alibaba.fastjson.JSON.toJSONString(data));
        HttpUtil.post(Constants.URL.GET_UPLOAD_TOKEN, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject root = new JSONObject(responseString);
                    // Expects {"data":[{"token":...}]}. A missing key throws JSONException, and
                    // the handler below reports it and sets the error state.
                    JSONArray array = root.getJSONArray("data");
                    JSONObject token = array.getJSONObject(0);
                    uptoken = token.getString("token");
                    // 重新提交时全部重新上传，上次的图片名称不再保留
                    imagePath.clear();
                    // Resetting here makes the size check in doUpload count only this attempt. For
                    // example, with slots 0 and 2 filled, uploadCount becomes 2, and the second
                    // successful upload makes imagePath.size() equal 2 and triggers submitData.
                    uploadCount = 0;

                    for (int i = 0; i < imageUri.length; i++) {
                        if (imageUri[i] != null) {
                            uploadCount++;
                            doUpload(imageUri[i]);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    TipUtil.showShort(context, "服务器数据异常");
                    // The error state ends loading; a new tap on submit starts again from
                    // getUpToken.
                    btn_submit.setState(ProcessButton.ButtonState.error);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                TipUtil.showShort(context, "网络连接失败，请检查您的网络");
                btn_submit.setState(ProcessButton.ButtonState.error);
            }
        });
    }

    private void doUpload(Uri uri) {
        String key = IO.UNDEFINED_KEY;
        PutExtra extra = new PutExtra();
        extra.params = new HashMap<String, String>();
        // Uploads the content behind the URI with the token that getUpToken just stored; each file
        // gets its own callbacks.
        IO.putFile(this, uptoken, key, uri, extra, new JSONObjectRet() {

            @Override
            public void onProcess(long current, long total) {
            }

            @Override
            public void onSuccess(JSONObject resp) {
                // A response without a hash still adds an empty name, so the count can still reach
                // uploadCount.
                String img= resp.optString("hash","");
                imagePath.add(img);

                // 全部图片上传完成后提交（上传同时进行，完成的次序不定）
                if(imagePath.size()==uploadCount){
                    submitData();
                }
            }

            @Override
            public void onFailure(QiniuException ex) {
                TipUtil.showShort(context, "图片上传失败,请重试");
                // If any single upload fails, imagePath can never reach uploadCount for this
                // attempt, so submitData is not called even if the other uploads succeed.
                btn_submit.setState(ProcessButton.ButtonState.error);
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date_layout:
                showDatePicker();
                break;
            case R.id.btn_submit:
                // At least one slot must hold an image before anything is uploaded.
                boolean hasImage=false;
                for (int i=0;i<imageUri.length;i++){
                    if(imageUri[i]!=null){
                        hasImage=true;
                        break;
                    }
                }
                if(!hasImage){
                    TipUtil.showShort(context, "请至少上传一张图片");
                    return;
                }

                String title=et_title.getText().toString();
                if(TextUtils.isEmpty(title)){
                    YoYo.with(Techniques.Shake).playOn(et_title);
                    TipUtil.showShort(context, "请输入报修的标题");
                    return;
                }

                // Only fully empty text is rejected here; submitData later replaces the
                // placeholder with today's date.
                String date=tv_date.getText().toString();
                if(TextUtils.isEmpty(date)){
                    YoYo.with(Techniques.Shake).playOn(tv_date);
                    TipUtil.showShort(context, "请输入期望上门维修的时间");
                    return;
                }

                String desc=et_desc.getText().toString();
                if(TextUtils.isEmpty(desc)){
                    YoYo.with(Techniques.Shake).playOn(et_desc);
                    TipUtil.showShort(context, "请输入保修的相关细节");
                    return;
                }
                btn_submit.setLoadingText("上传图片中...");
                btn_submit.setState(ProcessButton.ButtonState.loading);
                // The form is not posted here. getUpToken uploads the images, and the upload that
                // finishes last then calls submitData.
                getUpToken();
                break;
        }
    }

    private void showDatePicker() {
        // The first opening starts at today's date.
        if (dateDialog == null) {
            Calendar cal = Calendar.getInstance();
            dateDialog = new DatePickerDialog(context, this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) , cal.get(Calendar.DAY_OF_MONTH));
        }
        dateDialog.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear counts from zero, so it is shifted by one, and nothing is zero-padded. For
        // example, month index 2 and day 5 give "-3-5" after the year.
        String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        Calendar cal = Calendar.getInstance();
        // set() changes only the date and keeps the current time of day, so picking today gives a
        // moment just before now, and any earlier day is at least a day back.
        cal.set(year, monthOfYear, dayOfMonth);
        // 允许10秒的误差，当天日期仍然有效
        if (cal.getTimeInMillis() < System.currentTimeMillis()-10000) {
            TipUtil.showShort(context, "请选择正确的日期");
        } else {
            tv_date.setText(date);
        }
    }
}
