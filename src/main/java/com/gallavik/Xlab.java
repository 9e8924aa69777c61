/*
 * Keeps the application context and the ad SDK's init result in static fields that the rest of the
 * SDK reads. XlabHelper.initSDK sets the context first. The other init methods record the launch
 * time and start the ad SDK. cacheAd then asks each ad helper to preload. isAdSDKInit stays false
 * until initAdSDK has run and the SDK reports itself initialised.
 */
package com.gallavik;

import android.app.Application;
import android.content.Context;

import com.anythink.core.api.ATSDK;
import com.gallavik.ad.BannerAdHelper;
import com.gallavik.ad.FeedAdHelper5;
import com.gallavik.ad.HalfInterstitialAdHelper;
import com.gallavik.ad.InterstitialAdHelper;
import com.gallavik.ad.NativeAdHelper;
import com.gallavik.ad.RewardVideoAdHelper;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;

/**
 * SDK 全局上下文与各子模块的初始化
 */
public class Xlab {
    private static final String TAG = "Xlab.";

    private static Context mContext;
    private static boolean isAdSDKInit = false;

    /** 由 XlabHelper.initSDK 设置 */
    static void setContext(Application application) {
        // Only the application context is kept, so this static reference does not pin any
        // Activity.
        mContext = application.getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }

    /** 广告 SDK 初始化 */
    public static void initAdSDK(Context context) {
        LogUtils.d(TAG + "initAdSDK,appId=" + Config.AD_APP_ID);
        try {
            ATSDK.init(context, Config.AD_APP_ID, Config.AD_APP_KEY);
            // The SDK's own isInited answer is stored rather than assuming success just because
            // init returned without an exception.
            isAdSDKInit = ATSDK.isInited();
        } catch (Exception e) {
            // Any exception thrown by init leaves ads reported as unavailable instead of crashing
            // the caller.
            isAdSDKInit = false;
            LogUtils.e(TAG + "initAdSDK error,e=" + e);
        }
        LogUtils.d(TAG + "initAdSDK,result=" + isAdSDKInit);
    }

    /** 广告 SDK 是否已初始化成功（AdUtils.isAdSDKInitSuccess 读取） */
    public static boolean isAdSDKInit() {
        return isAdSDKInit;
    }

    /** 本渠道包不带友盟，只记录 */
    public static void initUmeng(Context context) {
        LogUtils.d(TAG + "initUmeng,no umeng in this build,key=" + Config.UMENG_APP_KEY);
    }

    /** 事件初始化：记录本次启动时间（广告的启动冷却读取 app_launch） */
    public static void initEvent(Context context) {
        long now = System.currentTimeMillis();
        // AdUtils.timeInterval reads "app_launch" as the base time for the first occurrence of
        // each event name. Calling this again resets that base.
        SPUtils.put("app_launch", now);
        LogUtils.d(TAG + "initEvent,app_launch=" + now);
    }

    /** 游戏首次进入前台时预加载广告 */
    public static void cacheAd() {
        LogUtils.d(TAG + "cacheAd");
        // Each helper loads independently, in this order. The order here does not make one load
        // wait for another.
        BannerAdHelper.loadAd();
        NativeAdHelper.loadAd();
        InterstitialAdHelper.loadAd();
        HalfInterstitialAdHelper.loadAd();
        RewardVideoAdHelper.loadAd();
        FeedAdHelper5.loadAd();
    }
}
