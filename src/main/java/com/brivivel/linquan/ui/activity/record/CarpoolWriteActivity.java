/*
 * A form for publishing a carpool entry. readyForSubmit requires start and end points. A start
 * time can be picked from a 24-hour TimePickerDialog, and a radio group chooses owner or passenger
 * mode, showing or hiding the car options. submitData packs every field, the ids from ConfigUtil
 * and the uploaded image URLs into a JctdCarpoolAddBean and posts it to CARPOOL_ADD. The server's
 * status sets the submit button to complete or error. When the button reports its load as
 * complete, the activity returns RESULT_OK and finishes.
 */
package com.brivivel.linquan.ui.activity.record;

import com.brivivel.linquan.app.Constants;
import android.app.TimePickerDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.bean.JctdCommonResponseBean;
import com.brivivel.linquan.bean.service.JctdCarpoolAddBean;
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.http.ServerResponseHandler;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.ui.base.BaseImageWriteActivity;
import com.brivivel.linquan.view.progressbutton.ProcessButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.carpool_write)
public class CarpoolWriteActivity extends BaseImageWriteActivity {
    @InjectView(R.id.start_point)
    EditText start_point;
    @InjectView(R.id.end_point)
    EditText end_point;
    @InjectView(R.id.car_brand)
    EditText car_brand;
    @InjectView(R.id.car_number)
    EditText car_number;
    @InjectView(R.id.car_detail)
    EditText car_detail;
    @InjectView(R.id.rg_carpool)
    RadioGroup rg_carpool;
    @InjectView(R.id.rb_owner)
    RadioButton rb_owner;
    @InjectView(R.id.option_layout)
    View option_layout;
    @InjectView(R.id.start_time)
    TextView start_time;
    /**
     * Created on the first chooseTime call and reused after that.
     */
    TimePickerDialog tpd;

    @Override
    protected void initData() {
        super.initData();
        action_bar_title.setText("发布拼车");
    }

    @Override
    protected boolean readyForSubmit() {
        // ready becomes true only when both points are filled.
        boolean ready = false;
        String start_pointS = start_point.getText().toString();
        String end_pointS = end_point.getText().toString();
        // The start point is checked first. Only the first empty field shakes, and unlike the
        // other forms no toast is shown.
        if (TextUtils.isEmpty(start_pointS)) {
            YoYo.with(Techniques.Shake).playOn(start_point);
        } else if (TextUtils.isEmpty(end_pointS)) {
            YoYo.with(Techniques.Shake).playOn(end_point);
        } else {
            ready = true;
        }
        return ready;
    }

    @Override
    protected void submitData() {
        String start_pointS = start_point.getText().toString();
        String end_pointS = end_point.getText().toString();
        // The start time is sent exactly as the TextView shows it: "HH:mm" after a pick, otherwise
        // whatever text the layout holds.
        String start_timeS = start_time.getText().toString();
        String car_detailS = car_detail.getText().toString();
        String car_numberS = car_number.getText().toString();
        String car_brandS = car_brand.getText().toString();

        JctdCarpoolAddBean addBean = new JctdCarpoolAddBean();
        addBean.setSiteId(ConfigUtil.getSiteId());
        addBean.setHouseId(ConfigUtil.getHouseId());
        addBean.setUserId(ConfigUtil.getUserId());
        // The car fields are read and sent even in passenger mode, where option_layout is only
        // made invisible.
        addBean.setCarBrand(car_brandS);
        addBean.setCarDetail(car_detailS);
        addBean.setCarNumber(car_numberS);
        addBean.setStartPoint(start_pointS);
        addBean.setEndPoint(end_pointS);
        addBean.setStartTime(start_timeS);
        addBean.setImgList(uploadedImageUrlList);
        // Sends 1 when the owner button is checked and 2 for any other state.
        addBean.setCarpoolMode(rb_owner.isChecked() ? 1 : 2);
        HttpUtil.postBean(Constants.URL.CARPOOL_ADD, addBean, new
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
                        // A transport failure runs the handler's own failure logic, then marks the
                        // button as errored.
                        super.onFailure(statusCode, headers, responseString, throwable);
                        btn_submit.setState(ProcessButton.ButtonState.error);

                    }
                });
    }

    public void chooseTime(View v) {
        // The dialog starts at 9:00 in 24-hour mode when it is first built.
        if (tpd == null) {
            tpd = new TimePickerDialog(context, new TimePickerDialog
                    .OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // A Calendar for the current moment is given the picked hour and minute only
                    // so it can be formatted. For example, 7 and 5 become "07:05".
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    cal.set(Calendar.MINUTE, minute);
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    start_time.setText(sdf.format(cal.getTime()));
                    tpd.dismiss();
                }
            }, 9, 0, true);
        }
        tpd.show();
    }

    @Override
    protected void setListener() {
        super.setListener();
        rg_carpool.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Car details show only in owner mode. INVISIBLE keeps their space in the layout,
                // so the form does not shift when switching.
                if (rb_owner.isChecked()) {
                    option_layout.setVisibility(View.VISIBLE);
                } else {
                    option_layout.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Submit clicks go to the inherited click handler; finishing waits for the button's
        // load-complete callback.
        btn_submit.setOnClickListener(this);
        btn_submit.setOnLoadCompleteListener(new ProcessButton.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete() {
                setResult(RESULT_OK, null);
                finish();
            }
        });
    }

}
