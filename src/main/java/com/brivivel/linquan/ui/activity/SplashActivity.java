/*
 * Runs at launch and decides where the app goes next. onCreate enables push, stores the device
 * token and starts a silent update check, then either opens the new-feature screen or fetches a
 * splash advert. Every advert outcome leads to loginInBackground: no advert, a failed request, a
 * failed or cancelled image load, or the end of the 3-second fade. That login step uses the stored
 * phone and password hash when a user id and a house binding are saved, and opens MainActivity on
 * success or LoginActivity otherwise.
 */
package com.brivivel.linquan.ui.activity;

import com.brivivel.linquan.app.Constants;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.brivivel.iquanlin.R;
import com.brivivel.linquan.app.ImageLoaderHelper;
import com.brivivel.linquan.bean.JctdCommonResponseBean;
import com.brivivel.linquan.bean.JctdLoginBean;
import com.brivivel.linquan.bean.JctdTopicListResBean;
import com.brivivel.linquan.common.http.HttpUtil;
import com.brivivel.linquan.common.http.ServerResponseHandler;
import com.brivivel.linquan.common.utils.AppUtil;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.ui.base.BaseActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;

import java.util.List;

import org.apache.http.Header;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.splash_adv)
public class SplashActivity extends BaseActivity {

    @InjectView(R.id.splash_adv)
    private ImageView splash_adv;
    @InjectView(R.id.splash_logo)
    private View splash_logo;

    /**
     * Built in showAdv and started by the image listener; that listener exists only after showAdv
     * has run, so the animation is set by then.
     */
    Animation animation;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        String device_token = UmengRegistrar.getRegistrationId(this);
        // The registration id is stored in ConfigUtil, but loginInBackground asks the registrar
        // again rather than reading this copy.
        ConfigUtil.setDeviceToken(device_token);

        UmengUpdateAgent.silentUpdate(this);
        int oldCode = ConfigUtil.getVersionCode();
        int nowCode = AppUtil.getVersionCode();

        // Only a stored version code of -1 that differs from the current one opens the feature
        // screen; any other stored value, including an older real version, goes to the advert.
        if (oldCode != nowCode && oldCode == -1) {
            openActivity(NewFeatureActivity.class);
            finish();
        } else {
            showAdv();
        }


    }

    private void showAdv() {
        // Fades the advert from transparent to opaque over 3000 ms.
        animation = new AlphaAnimation(0, 1);
        animation.setDuration(3000);

        loadAdv();
    }

    private void loadAdv() {
        // The request has no body. An empty list or a failed request skips straight to the login
        // step; otherwise the first entry's title image is loaded into splash_adv.
        HttpUtil.postBean(Constants.URL.QUERY_SPLASH_ADV, null,
                new ServerResponseHandler<JctdTopicListResBean>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, List<JctdTopicListResBean> response) {
                        if (response.isEmpty()) {
                            loginInBackground();
                            return;
                        }
                        JctdTopicListResBean bean = response.get(0);
                        String uri = bean.getTitleImg();
                        ImageLoaderHelper.displayImage(uri, splash_adv, ImageLoaderHelper.ImageLoadingType.NONE,
                                new AdvImageLoadingListener());
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        loginInBackground();
                    }
                });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {

    }

    private class AdvImageLoadingListener extends SimpleImageLoadingListener {

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // The advert is made visible and faded in; login starts only when the fade ends, so
            // the advert stays on screen for the full 3 seconds.
            splash_adv.setVisibility(View.VISIBLE);
            splash_adv.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    loginInBackground();
                }
            });
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            loginInBackground();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            loginInBackground();
        }

    }

    /**
     * The target screen that loginInBackground records on the MainActivity and no-account paths;
     * startNextActivity opens it with a fade.
     */
    private Class<? extends Activity> nextClass;

    protected void startNextActivity() {
        openActivity(nextClass);
        AppUtil.loadAnimation(this, AppUtil.AnimMode.fade);
    }



    protected void loginInBackground() {
        // Background login needs a saved user id other than -1 and a completed house binding;
        // otherwise the user goes straight to LoginActivity.
        if (ConfigUtil.getUserId() != -1 && ConfigUtil.isHouseBindSuccess()) {
            JctdLoginBean bean = new JctdLoginBean();
            bean.setTelephone(ConfigUtil.getUserPhone());
            // This is the stored MD5 hash, the same kind of value ResetPasswordActivity saves
            // after a reset, not the plain password.
            bean.setPassword(ConfigUtil.getUserPassword());
            bean.setDeviceToken(UmengRegistrar.getRegistrationId(this));

            HttpUtil.postBean(Constants.URL.LOGIN, bean,
                    new ServerResponseHandler<JctdCommonResponseBean>() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, List<JctdCommonResponseBean> response) {
                    JctdCommonResponseBean bean = response.get(0);
                    if (bean.getStatus()) {
                        // The id returned by the server replaces the stored one before
                        // MainActivity opens.
                        ConfigUtil.setUserId(bean.getUserId());
                        ConfigUtil.setLoginSuccess(true);
                        nextClass = MainActivity.class;
                        openActivity(nextClass);
                        andFinishThisOne();
                    } else {
                        openActivity(LoginActivity.class);
                        andFinishThisOne();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    openActivity(LoginActivity.class);
                    andFinishThisOne();
                }
            });
        } else {
            nextClass = LoginActivity.class;
            openActivity(nextClass);
            finish();
        }
    }

    protected void andFinishThisOne() {
        finish();
    }

}
