/*
 * Sets up process-wide services when the application starts: analytics settings, a shared request
 * header carrying the app and OS version, the default image loader configuration, and a click
 * handler for push notifications. The static instance and header are assigned in onCreate, so both
 * are null until the platform has created the application. The push handler reads the message
 * extras and opens a news detail screen. For a bill aimed at the logged-in user, it opens either
 * the bill detail screen or the house manager screen.
 */
package com.brivivel.linquan.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brivivel.linquan.common.http.ClientAccessInfo;
import com.brivivel.linquan.common.utils.AppUtil;
import com.brivivel.linquan.common.utils.ConfigUtil;
import com.brivivel.linquan.common.utils.TipUtil;
import com.brivivel.linquan.ui.activity.HouseManagerActivity;
import com.brivivel.linquan.ui.activity.detail.BillDetailActivity;
import com.brivivel.linquan.ui.activity.detail.NewsDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

/**
 * 全局的入口
 */
public class MyApplication extends Application {

    /***
     * 全局上下文
     */
    private static MyApplication mApplication;

    /**
     * Replaced in onCreate with a fresh object and null before that; it is the same public,
     * mutable object that getHeader returns.
     */
    public static ClientAccessInfo header;

    /** 头像的图片显示参数 */
    public static DisplayImageOptions avatarImageOptions = ImageLoaderHelper.AVATAR_OPTIONS;


    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is stored before the setup calls so that code reached from them can already
        // obtain it through getInstance.
        mApplication = this;

        umengSetting();

        initHttpHeader();

        // The image loader singleton must be initialised with a configuration before any image is
        // displayed; getImageloader hands out this same instance.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        initPushNotifyHandler();

    }

    private void initHttpHeader() {
        header = new ClientAccessInfo();
        header.setVersion(AppUtil.getVersionName());
        header.setOsversion(AppUtil.getOSVersion());
    }

    /**
     * 友盟启动、设置处理
     */
    private void umengSetting(){
        // Turns off the analytics agent's automatic per-activity duration tracking, then fetches
        // its online parameters and keeps its debug logging off.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.setDebugMode(false);
    }

    /**
     * 获取全局唯一实例
     */
    public static synchronized MyApplication getInstance(){
        // Returns the instance stored in onCreate, or null if the application object has not been
        // created yet.
        return mApplication;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public ClientAccessInfo getHeader() {
        return header;
    }

    public ImageLoader getImageloader() {
        return ImageLoader.getInstance();
    }

    UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler(){
        @Override
        public void dealWithCustomAction(Context context, UMessage msg) {
            // A contentId extra takes priority: with contentId "42" and a chargeId also present,
            // only the news detail screen opens, with contentId 42. A non-numeric value makes
            // Integer.parseInt throw NumberFormatException.
            String contentIdStr = msg.extra.get("contentId");
            if (!TextUtils.isEmpty(contentIdStr)) {
                int contentId = Integer.parseInt(contentIdStr);
                Intent intent = new Intent(context, NewsDetailActivity.class);
                intent.putExtra("contentId", contentId);
                // The context given to the handler is not necessarily an activity, and starting an
                // activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                //账户信息
                String chargeIdStr = msg.extra.get("chargeId");
                String userIdStr = msg.extra.get("userId");
                String houseIdStr = msg.extra.get("houseId");
                String numberStr = msg.extra.get("number");
                String building = msg.extra.get("building");
                String house = msg.extra.get("house");
                String siteIdStr = msg.extra.get("siteId");
                String telephone = msg.extra.get("telephone");


                // Only these five keys must be non-empty; building, house and telephone are
                // forwarded as read and may be null.
                if (!TextUtils.isEmpty(chargeIdStr)
                        && !TextUtils.isEmpty(userIdStr)
                        && !TextUtils.isEmpty(numberStr)
                        && !TextUtils.isEmpty(houseIdStr)
                        && !TextUtils.isEmpty(siteIdStr)) {
                    int userId = Integer.parseInt(userIdStr);
                    int chargeId = Integer.parseInt(chargeIdStr);
                    int siteId = Integer.parseInt(siteIdStr);
                    int houseId = Integer.parseInt(houseIdStr);
                    // A bill for a user other than the one stored by ConfigUtil is dropped without
                    // any message.
                    if (userId == ConfigUtil.getUserId()) {
                        // Site and house must both match the current selection to open the bill.
                        // For example, with userId and siteId 3 matching but houseId 12 against a
                        // current 15, the tip is shown and the house manager screen opens instead.
                        if (siteId == ConfigUtil.getSiteId()
                                && houseId == ConfigUtil.getHouseId()) {
                            Intent intent = new Intent(context, BillDetailActivity.class);
                            intent.putExtra("number", numberStr);
                            intent.putExtra("telephone", telephone);
                            intent.putExtra("chargeId", chargeId);
                            intent.putExtra("userId", userId);
                            intent.putExtra("building", building);
                            intent.putExtra("house", house);
                            intent.putExtra("siteId", siteId);
                            intent.putExtra("houseId", houseId);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else {
                            TipUtil.show("账单信息来源于《"
                                    + building + house + "》，请切换房屋查看");
                            Intent intent = new Intent(context, HouseManagerActivity.class);
                            intent.putExtra("telephone", telephone);
                            intent.putExtra("userId", userId);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }

                    }
                }


            }
        }
    };

    /**
     * The handler field is assigned during construction, before onCreate runs, so it is already
     * set when registered here.
     */
    private void initPushNotifyHandler(){
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
    }
}
