/*
 * Runs the registration step that collects a phone number, an SMS check code, a username and a
 * password, then registers the member and binds them to a house chosen earlier in RegistActivity.
 * Asking for a code posts the phone number. On success a Timer ticks once a second, and each tick
 * goes through mHandler to show a countdown on the button. Result -5 shows the register form, and
 * -4 switches to the verify form, where an existing member logs in with a password. Both paths end
 * in memberHouseBind, whose success puts the buttons in the complete state, which finishes the
 * activity. While the fragment is resumed, an SMS receiver fills in the check code automatically.
 */
package com.brivivel.linquan.ui.fragment.regist;

import com.brivivel.linquan.app.Constants;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.iquanlin.R;
import com.brivivel.linquan.bean.JctdCommonResponseBean;
import com.brivivel.linquan.bean.JctdLoginBean;
import com.brivivel.linquan.bean.JctdMemberHouseBindBean;
import com.brivivel.linquan.bean.JctdMemberRegisterBean;
import com.brivivel.linquan.bean.JctdPhoneBean;
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.http.ServerResponseHandler;
import com.brivivel.linquan.common.utils.AppUtil;
import com.brivivel.linquan.common.utils.LogUtil;
import com.brivivel.linquan.common.utils.MD5Util;
import com.brivivel.linquan.common.utils.TipUtil;
import com.brivivel.linquan.ui.activity.RegistActivity;
import com.brivivel.linquan.ui.base.BaseFragment;
import com.brivivel.linquan.view.custom.CustomEditTextView;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.brivivel.linquan.view.progressbutton.ActionProcessButton;
import com.brivivel.linquan.view.progressbutton.ProcessButton;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

import roboguice.inject.InjectView;

/**
 * 填写账户信息
 */
public class AccountInfoFragment extends BaseFragment {
    /**
     * RoboGuice injects these views by id from the layout inflated in initView. The register path
     * and the verify path both read et_regist_phone, so one number serves either flow.
     */
    @InjectView(R.id.et_regist_phone)
    CustomEditTextView et_regist_phone;
    @InjectView(R.id.et_regist_checkcode)
    EditText et_regist_checkcode;
    @InjectView(R.id.et_regist_username)
    CustomEditTextView et_regist_username;
    @InjectView(R.id.et_regist_pwd)
    CustomEditTextView et_regist_pwd;
    @InjectView(R.id.et_regist_pwd2)
    CustomEditTextView et_regist_pwd2;
    @InjectView(R.id.btn_registe)
    ActionProcessButton btn_registe;
    @InjectView(R.id.btn_verify)
    ActionProcessButton btn_verify;

    @InjectView(R.id.btn_get_checkcode)
    ActionProcessButton btn_get_checkcode;

    /**
     * getCheckCode toggles verify_layout and regist_layout in opposite directions: result -5 shows
     * the register form and -4 shows the verify form.
     */
    @InjectView(R.id.verify_layout)
    View verify_layout;
    @InjectView(R.id.regist_layout)
    View regist_layout;
    @InjectView(R.id.et_verify_pwd)
    CustomEditTextView et_verify_pwd;
    @InjectView(R.id.phone_layout)
    View phone_layout;
    /**
     * Replaced with a new Timer on each successful code request and cancelled by mHandler when the
     * countdown reaches zero.
     */
    private Timer timer;

    @Override
    protected void initFirst() {
        // Matches the system broadcast sent for each incoming SMS; the high priority asks for this
        // receiver to run early among ordered receivers.
        smsFileter = new IntentFilter(
                "android.provider.Telephony.SMS_RECEIVED");
        smsFileter.setPriority(1000);
    }

    /**
     * Built in initFirst, so it must exist before onResume registers the receiver with it.
     */
    IntentFilter smsFileter;

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the receiver active only while the
        // fragment is in the foreground; the two calls must stay paired, because unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        context.registerReceiver(smsReceiver, smsFileter);
    }

    @Override
    public void onPause() {
        super.onPause();
        context.unregisterReceiver(smsReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Scans incoming SMS parts for a six-digit code that follows the app's tag and copies it into
     * the check-code field.
     */
    private class SMSCodeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The "pdus" extra holds one raw PDU byte array per message part.
            Object[] pdus = (Object[]) intent.getExtras().get("pdus");
            for (Object pdu : pdus) {
                SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu);
                String content = sms.getMessageBody();
                LogUtil.e("sms received");
                // Only messages carrying the tag are parsed; the first part without it stops the
                // loop, so any later parts are ignored.
                if (content.contains("【i圈邻】")) {
                    // The code is taken as the six characters right after the first "码". For
                    // example, with "码" at index 10, substring(11, 17) is read, which needs a body
                    // length of at least 17.
                    int index = content.indexOf("码");
                    if (index != -1 && content.length() >= index + 7) {
                        String code = content.substring(index + 1, index + 7);
                        // Non-digit text is rejected without leaving the loop, so a later part can
                        // still supply the code.
                        if (TextUtils.isDigitsOnly(code)) {
                            et_regist_checkcode.setText(code);
                            TipUtil.showShort(context, "自动填写验证码成功");
                        }
                    } else {
                        // A tagged part with no "码", or too short after it, ends the scan.
                        break;
                    }
                } else {
                    break;
                }

            }
        }
    }

    SMSCodeBroadcastReceiver smsReceiver = new SMSCodeBroadcastReceiver();

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * ticks posted from the Timer thread update the button on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 carries the seconds left. A value of 0 ends the countdown; any other value,
            // such as 60 on the first tick, is shown as "60秒后重新获取".
            if (msg.arg1 == 0) {
                // Stops further ticks; timerTask has already reset its counter to 60 on this tick,
                // so the next code request counts down from the start.
                timer.cancel();
                btn_get_checkcode.setState(ProcessButton.ButtonState.normal);
            } else
                btn_get_checkcode.setText(msg.arg1 + "秒后重新获取");
        }
    };
    /**
     * The host activity holds the building, house, role, site and verification used by
     * memberHouseBind, and it is finished when either button reaches complete.
     */
    private RegistActivity mActivity;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        // Inflated with a null parent, so root layout parameters from the XML are not applied
        // against the container.
        return inflater.inflate(R.layout.registe_account_info, null);
    }

    @Override
    protected void initData() {

        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        mActivity = (RegistActivity) getActivity();
    }

    @Override
    protected void setListener() {
        btn_registe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nextClick();
            }
        });
        // Fires once btn_registe reaches the complete state, which memberHouseBind sets after a
        // successful bind.
        btn_registe.setOnLoadCompleteListener(new ProcessButton.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete() {
                mActivity.finish();
                AppUtil.loadAnimation(mActivity, AppUtil.AnimMode.left_in);
            }
        });

        btn_verify.setOnLoadCompleteListener(new ProcessButton.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete() {
                mActivity.finish();
                AppUtil.loadAnimation(mActivity, AppUtil.AnimMode.left_in);
            }
        });
        btn_get_checkcode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String phone = et_regist_phone.getText().toString();

                // Only emptiness is checked here; the format of the number is left to the server's
                // reply.
                if (TextUtils.isEmpty(phone)) {
                    TipUtil.showShort(context, R.string.please_fill_your_phone);
                    YoYo.with(Techniques.Shake).playOn(et_regist_phone);
                } else {
                    getCheckCode(phone);
                }
            }
        });
        btn_verify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                verifyClick();
            }
        });
    }

    /**
     * Logs in the existing member with the phone number and the MD5 of the entered password; if
     * the login status is true, the same hash is passed to memberHouseBind.
     */
    protected void verifyClick() {
        String password = et_verify_pwd.getText().toString();
        final String phone = et_regist_phone.getText().toString();

        if (TextUtils.isEmpty(password)) {
            TipUtil.showShort(context, "密码不能为空");
            YoYo.with(Techniques.Shake).playOn(et_verify_pwd);
        } else {
            // Hashed once and kept final so the callback can reuse the exact value for binding.
            final String encodePwd = MD5Util.encode(password);
            btn_verify.setLoadingText("验证中...");
            btn_verify.setState(ProcessButton.ButtonState.loading);
            JctdLoginBean bean = new JctdLoginBean();
            bean.setTelephone(phone);
            bean.setPassword(encodePwd);
            HttpUtil.postBean(Constants.URL.LOGIN, bean,
                    new ServerResponseHandler<JctdCommonResponseBean>() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              List<JctdCommonResponseBean> response) {
                            // Only the first element of the response list is consulted.
                            JctdCommonResponseBean bean = response.get(0);

                            if (bean.getStatus()) {
                                btn_verify.setText("绑定中...");
                                memberHouseBind(phone, encodePwd);
                            } else {
                                btn_verify.setErrorText("密码错误");
                                btn_verify.setState(ProcessButton.ButtonState.error);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            btn_verify.setState(ProcessButton.ButtonState.error);
                        }
                    });
        }
    }

    /**
     * 获取手机验证码
     */
    protected void getCheckCode(String phone) {
        // Posts the phone number to request a check code. The reply's status and result code
        // decide between starting the countdown, showing the register form, switching to the
        // verify form, or showing an error.
        JctdPhoneBean bean = new JctdPhoneBean();
        bean.setTelephone(phone);
        btn_get_checkcode.setState(ProcessButton.ButtonState.loading);
        HttpUtil.postBean(Constants.URL.GET_ACTIVE_CODE, bean,
                new ServerResponseHandler<JctdCommonResponseBean>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          List<JctdCommonResponseBean> response) {
                        JctdCommonResponseBean bean = response.get(0);

                        if (bean.getStatus()) {
                            btn_get_checkcode
                                    .setState(ProcessButton.ButtonState.normal);
                            // The button stays disabled and grey while the countdown runs, so no
                            // second request can start a parallel timer.
                            btn_get_checkcode.setEnabled(false);
                            btn_get_checkcode.setBackgroundColor(getResources()
                                    .getColor(R.color.grey_center));
                            TipUtil.showShort(context,
                                    R.string.tip_send_checkcode);
                            // 开始倒计时；一个 TimerTask 只能安排一次，所以每次用新任务调用 timerTask
                            timer = new Timer();
                            // A delay of 0 and a period of 1000 ms make the first tick immediate,
                            // so 60 shows at once and each tick after that lowers it by one
                            // second.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    timerTask.run();
                                }
                            }, 0, 1000);
                        } else {
                            // Result -5 is handled as a code already sent: the register form is
                            // shown so the user can enter it, and no countdown is started.
                            if (bean.getResult() == -5) {
                                TipUtil.showShort(context, "验证码已发送,请注意查收");
                                regist_layout.setVisibility(View.VISIBLE);
                                verify_layout.setVisibility(View.GONE);
                                btn_get_checkcode
                                        .setState(ProcessButton.ButtonState.normal);
                            } else if (bean.getResult() == -4) {
                                // Result -4 means the number is already registered, as the dialog
                                // says; the form switches to password verification, and binding
                                // then goes through verifyClick.
                                NiftyDialogBuilder
                                        .getInstance(mActivity)
                                        .withTitle("友情提示")
                                        .withMessage("该号码已经注册，请输入密码直接绑定房屋")
                                        .withEffect(Effectstype.SlideBottom)
                                        .withButton1Text("确定")
                                        .show();
                                regist_layout.setVisibility(View.GONE);
                                verify_layout.setVisibility(View.VISIBLE);
                                btn_get_checkcode
                                        .setState(ProcessButton.ButtonState.normal);
                                phone_layout.setEnabled(false);
                            } else {
                                // Any other failure result puts the button in its error state with
                                // a failure label.
                                btn_get_checkcode.setErrorText("获取失败");
                                TipUtil.showShort(context, "验证码获取失败");
                                btn_get_checkcode
                                        .setState(ProcessButton.ButtonState.error);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        btn_get_checkcode.setState(ProcessButton.ButtonState.error);

                    }
                });
    }

    /**
     * Validates the fields in a fixed order: phone, check code, username, password, then
     * confirmation. The first failing field gets a toast and a shake, and nothing is sent. When
     * every field passes, it registers with the MD5 of the password and then binds the house.
     */
    public void nextClick() {
        String username = et_regist_username.getText().toString();
        final String phone = et_regist_phone.getText().toString();
        final String checkcode = et_regist_checkcode.getText().toString();
        final String password = et_regist_pwd.getText().toString();
        String password2 = et_regist_pwd2.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            TipUtil.showShort(context, R.string.please_fill_your_phone);
            YoYo.with(Techniques.Shake).playOn(et_regist_phone);
        } else if (TextUtils.isEmpty(checkcode)) {
            TipUtil.showShort(context, R.string.please_fill_check_code);
            YoYo.with(Techniques.Shake).playOn(et_regist_checkcode);
        } else if (TextUtils.isEmpty(username)) {
            TipUtil.showShort(context, R.string.please_fill_username);
            YoYo.with(Techniques.Shake).playOn(et_regist_username);
        } else if (TextUtils.isEmpty(password)) {
            TipUtil.showShort(context, R.string.please_fill_password);
            YoYo.with(Techniques.Shake).playOn(et_regist_pwd);
        } else if (TextUtils.isEmpty(password2)) {
            TipUtil.showShort(context, R.string.please_confirm_password);
            YoYo.with(Techniques.Shake).playOn(et_regist_pwd2);
        } else if (!password.equals(password2)) {
            TipUtil.showShort(context, R.string.two_password_not_same);
            YoYo.with(Techniques.Shake).playOn(et_regist_pwd2);
        } else {
            JctdMemberRegisterBean bean = new JctdMemberRegisterBean();
            bean.setTelephone(phone);

            bean.setActiveCode(checkcode);
            bean.setUsername(username);
            // Only the MD5 hash is sent, and the same hash is later used for binding.
            bean.setPassword(MD5Util.encode(password));

            btn_registe.setState(ProcessButton.ButtonState.loading);
            // 提交注册信息
            HttpUtil.postBean(Constants.URL.MEMBER_REGIST, bean,
                    new ServerResponseHandler<JctdCommonResponseBean>() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              List<JctdCommonResponseBean> response) {
                            JctdCommonResponseBean bean = response.get(0);

                            // Result -4 is accepted like success, so registration with an already
                            // registered number still goes on to bind the house with the password
                            // just entered.
                            if (bean.getStatus()
                                    || bean.getResult() == -4) {
                                // The hash is recomputed from the captured password and matches
                                // the value sent at registration.
                                memberHouseBind(phone,
                                        MD5Util.encode(password));
                            } else {
                                // Result -3 is reported as a wrong check code; every other failing
                                // result gets the generic registration-failed message.
                                switch (bean.getResult()) {
                                    case -3:
                                        TipUtil.showShort(context,
                                                "验证码错误，请重新输入验证码");
                                        btn_registe
                                                .setState(ProcessButton.ButtonState.error);
                                        break;
                                    default:
                                        btn_registe
                                                .setState(ProcessButton.ButtonState.error);
                                        TipUtil.showShort(context,
                                                R.string.regist_fail);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            btn_registe.setState(ProcessButton.ButtonState.error);
                        }
                    });
        }
    }

    /**
     * Sends the phone number, the password hash and the house selection held by RegistActivity to
     * the binding endpoint. Because either path can call it, both buttons get the outcome, and the
     * one that started the request shows it.
     */
    protected void memberHouseBind(String phone, String pwd) {
        JctdMemberHouseBindBean bean = new JctdMemberHouseBindBean();
        // These getters read selections made in earlier registration steps; if any object is not
        // yet set in the activity, this throws NullPointerException before the request is sent.
        bean.setBuilding(mActivity.getBuilding().getBuilding());
        bean.setHouse(mActivity.getHouse().getHouse());
        bean.setPassword(pwd);
        bean.setTelephone(phone);
        bean.setRole(mActivity.getRole());
        bean.setSiteId(mActivity.getSite().getId());
        bean.setVerification(mActivity.getVerification());
        HttpUtil.postBean(Constants.URL.HOUSE_BIND, bean,
                new ServerResponseHandler<JctdCommonResponseBean>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          List<JctdCommonResponseBean> response) {
                        JctdCommonResponseBean bean = response.get(0);

                        if (bean.getStatus()) {
                            // The complete state triggers the load-complete listeners set in
                            // setListener, which finish the activity with a slide animation.
                            btn_verify.setState(ProcessButton.ButtonState.complete);
                            btn_registe.setState(ProcessButton.ButtonState.complete);
                        } else {
                            btn_registe.setState(ProcessButton.ButtonState.error);
                            btn_verify.setErrorText("绑定失败，请重试");
                            btn_verify.setState(ProcessButton.ButtonState.error);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        btn_registe.setState(ProcessButton.ButtonState.error);
                        btn_verify.setState(ProcessButton.ButtonState.error);
                    }
                });
    }

    /**
     * One shared task instance is run directly by each freshly scheduled wrapper task, so its
     * counter carries over between countdowns.
     */
    TimerTask timerTask = new TimerTask() {
        // Seconds left in the current countdown. Ticks send 60, 59 … 0, which is 61 ticks, and the
        // counter is reset to 60 on the tick that sends 0.
        private int time = 60;

        @Override
        public void run() {
            // A new Message is built each tick, and arg1 alone carries the count to mHandler.
            Message msg = new Message();
            msg.arg1 = time;
            mHandler.sendMessage(msg);
            // 到 0 后重置，下次倒计时从头开始
            time = time > 0 ? time - 1 : 60;
        }
    };
}
