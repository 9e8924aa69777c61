/*
 * Keeps one shared interstitial (fullscreen video) ad in static state for the whole process.
 * loadAd starts a FullscreenVideoAd request when caching is on or a show needs it, and a loading
 * flag with a time limit keeps duplicate requests out. showAd runs the request through a fixed
 * chain of gates, then either shows the cached ad or asks for a load. The showAd arguments are
 * saved in static fields so that InterstitialLoadListener can replay the call once a show-driven
 * load finishes. adCallBackFlag is 1 while a show request is being handled, 2 after close or
 * reward, and 3 after any rejection or error, and closing the ad schedules a delayed reload.
 */
package com.gallavik.ad;

import android.app.Activity;

import com.gallavik.XlabHelper;
import com.gallavik.backstage.jsondata.AdConfig;
import com.gallavik.backstage.jsondata.InterConfig;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class InterstitialAdHelper {
    private static final String TAG = "InterstitialAdHelper.";
    /**
     * Set true by InterstitialLoadListener.onLoaded and cleared just before the cached ad is
     * shown. isAdLoaded reads it.
     */
    static final AtomicBoolean isLoaded = new AtomicBoolean();
    private static FullscreenVideoAd mAd;
    /**
     * Start time in milliseconds of the latest load request, used to expire a loading flag that
     * was never cleared.
     */
    private static long mAdLoadingTime;
    /**
     * mIsMore through mEventValue hold the arguments of the latest showAd call, so
     * InterstitialLoadListener can repeat that call after a load succeeds.
     */
    public static boolean mIsMore;
    public static String mJson;
    public static int mType;
    public static String mEventName;
    public static String mEventValue;
    /**
     * Set by loadAd(true) before any early return, so a load already running without a show
     * request still displays the ad when it finishes. The listener clears it when it replays the
     * show.
     */
    static boolean mNeedShow = false;
    /**
     * 标记插屏广告的类型，分定点触发与定时触发两种类型
     */
    public static int TYPE_SPOT = 0; // 定点触发
    public static int TYPE_TIMER = 1; // 计时触发
    public static int adCallBackFlag = 0; // 0-初始，1-执行中，2-已关闭/reward，3-failed
    public static int showMaxLoadNum = 1; // 插屏在调用展示时且为未加载状态，最多有几次加载
    /**
     * Counts consecutive showAd calls that found no loaded ad, and is reset to 0 once a request
     * reaches the show step. Compared against showMaxLoadNum to decide whether a miss asks for
     * load-and-show or only a plain load.
     */
    private static int showLoadNum = 0;

    public static void loadAd() {
        loadAd(false);
    }

    /**
     * @param needShow 是否被show流程调用的，如果是，则加载完毕后会立刻show 广告
     */
    public static void loadAd(boolean needShow) {
        // A show request that meets a load in flight is handed to that load's listener
        if (needShow) {
            mNeedShow = true;
        }
        // With caching off, only show-driven loads continue. Background preloads, including the
        // reload scheduled after close, stop here.
        if (!InterConfig.getIsOpenCache() && !needShow) {
            LogUtils.d(TAG + "load.is open no cache");
            return;
        }
        if (isAdLoaded()) {
            LogUtils.d(TAG + "load.Is loaded,not load again");
            return;
        }
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null) {
            LogUtils.d(TAG + "load.currentActivity is null");
            return;
        }
        // A loading flag older than loadingTime is taken as a lost callback
        if (InterConfig.getIsLoading() && System.currentTimeMillis() - mAdLoadingTime < AdConfig.loadingTime()) {
            LogUtils.d(TAG + "load.Is loading,not load again");
            return;
        }
        // The timestamp and flag are set before the request goes out, and each load replaces mAd
        // with a new FullscreenVideoAd, dropping the previous instance.
        mAdLoadingTime = System.currentTimeMillis();
        InterConfig.setIsLoading(true);
        mAd = new FullscreenVideoAd();
        XlabHelper.onEventCustom("AD_FULLSCREEN_06_LOAD", "AD_PARA_MSG", AdUtils.timeInterval("AD_FULLSCREEN_06_LOAD"));
        // The listener gets this call's needShow. It also checks mNeedShow, so a show request that
        // arrives later is still honoured.
        mAd.loadAd(currentActivity, null, AdUtils.getMoreId("inter", 1), new InterstitialLoadListener(needShow));
    }

    /**
     * 判断广告是否已经有缓存
     */
    public static boolean isAdLoaded() {
        boolean isLoaded = false;
        // With check type 1, mAd must exist and report loaded, and the shared flag must also be
        // set. Any other type relies on the flag alone.
        if (InterConfig.getCheckLoadType() == 1) {
            if (mAd != null && mAd.isLoaded() && InterstitialAdHelper.isLoaded.get()) {
                isLoaded = true;
            }
        } else {
            isLoaded = InterstitialAdHelper.isLoaded.get();
        }
        return isLoaded;
    }

    /**
     * Both short overloads default to TYPE_SPOT with an empty event name and value, so no event
     * parameter is built.
     */
    public static void showAd(boolean isMore) {
        showAd(isMore, InterstitialAdHelper.TYPE_SPOT, "", "");
    }

    public static void showAd(boolean isMore, int type) {
        showAd(isMore, type, "", "");
    }

    /**
     * 调起 Ad 的显示逻辑，如果已缓存则会立即显示
     */
    public static void showAd(boolean isMore, int type, String eventName, String eventValue) {
        // Forwards an empty json, so isTimer falls back to "0" and the timer-only checks are
        // skipped.
        showAd(false, "", type, eventName, eventValue);
    }


    /**
     * Each gate below that rejects sets adCallBackFlag to 3, reports AD_FULLSCREEN_11_EXE_FAIL
     * with a reason and returns. The reported reason is therefore the first gate that fails, in
     * this order.
     */
    public static void showAd(boolean isMore, String json, int type, String eventName, String eventValue) {
        LogUtils.d(TAG + "show." + "isMore=" + isMore + ("json=" + json) + ",type=" + type + ",eventName="
                + eventName + ",eventValue=" + eventValue);
        XlabHelper.onEventCustom("AD_FULLSCREEN_09_EXE");
        // Saved before any gate runs, so a later load callback replays exactly this request.
        mIsMore = isMore;
        mJson = json;
        mType = type;
        mEventName = eventName;
        mEventValue = eventValue;
        // 1.初始化插屏广告回调flag
        adCallBackFlag = 1;

        // 2.增加定时触发inter过滤逻辑
        String isTimer = AdUtils.getJsonValue(json, "isTimer", "0");
        LogUtils.d(TAG + "isTimer=" + isTimer);
        // Only the string "1" marks a timer-triggered request. Such requests are also rejected
        // while a reward video shows on every channel, whereas step 10 checks that only for
        // out-of-channel builds.
        if (isTimer.equals("1")) {// 定时触发inter
            if (InterConfig.getIsShowing()) {
                LogUtils.d(TAG + "show." + "ad showing,timer inter return false");
                XlabHelper.onEventCustom("AD_FULLSCREEN_11_EXE_FAIL", "AD_PARA_MSG", "showing");
                adCallBackFlag = 3;
                return;
            }
            if (RewardVideoAdHelper.getRewardVideoIsShowing()) {
                LogUtils.d(TAG + "show." + "other ad showing,timer inter return false");
                XlabHelper.onEventCustom("AD_FULLSCREEN_11_EXE_FAIL", "AD_PARA_MSG", "Reward showing");
                adCallBackFlag = 3;
                return;
            }
            if (!AdUtils.isGameActivity()) {
                LogUtils.d(TAG + "show." + "is not game activity,timer inter return false");
                XlabHelper.onEventCustom("AD_FULLSCREEN_11_EXE_FAIL", "AD_PARA_MSG", "notGameActivity");
                adCallBackFlag = 3;
                return;
            }
        }

        // 3.友盟json参数自定义
        String eventPara = "";
        // A null or empty event name leaves eventPara empty, otherwise it becomes "name_:_value",
        // for example "level_:_3".
        if (!(eventName == null || eventName.equals(""))) {
            eventPara = eventName + "_:_" +  eventValue;
        }

        // 4.配置友盟自定义广告参数，参数形式为K_:_V
        FullscreenVideoAd.adEvent(eventPara);

        // 5.判断当前是否可以展示广告
        String msg = AdUtils.canShowAd2(TAG, "InterstitialAd");
        // canShowAd2 returns "true" when a show is allowed. Any other string is a reason that gets
        // appended to "noMatch,".
        if (!msg.equals("true")) {
            adCallBackFlag = 3;
            XlabHelper.onEventCustom("AD_FULLSCREEN_11_EXE_FAIL", "AD_PARA_MSG", "noMatch," + msg);
            return;
        }

        // 6.判断是否已经弹出广告
        if (InterConfig.getIsShowing()) {
            LogUtils.d(TAG + "show." + "showing");
            adCallBackFlag = 3;
            XlabHelper.onEventCustom("AD_FULLSCREEN_11_EXE_FAIL", "AD_PARA_MSG", "showing");
            return;
        }

        long curTime = System.currentTimeMillis();
        // With no stored launch time the default is 0, so the difference is huge and the check
        // passes. For example, an interval of 30 gives ms = 30000, and a launch 10000 ms ago is
        // rejected as "launchCD".
        long timeStamp_appLaunch = SPUtils.getLong("app_launch", 0L);
        long ms = AdConstants.getItlShowAfterLaunchInterval() * 1000L;
        if (curTime - timeStamp_appLaunch < ms) {
            LogUtils.d(TAG + "show." + "After launch app " + ms + "s can show banner ad.");
            adCallBackFlag = 3;
            XlabHelper.onEventCustom("AD_FULLSCREEN_11_EXE_FAIL", "AD_PARA_MSG", "launchCD");
            return;
        }

        // 7.配置友盟间隔参数
        long interstitialShowTime = InterConfig.getShowTime();  // 上次弹出时间
        // ITL_CD is stored in seconds and falls back to the local interval. For example, ITL_CD 60
        // gives 60000 ms, so a last show 45000 ms ago is rejected as "intervalCD".
        long itl_cd = SPUtils.getInt("ITL_CD", AdConstants.getLocalItlInterval()) * 1000L;
        long intervalTime = curTime - interstitialShowTime;
        LogUtils.d(TAG + "itl_cd=" + itl_cd + ",nowTime=" + curTime +
                ",interstitialShowTime=" + interstitialShowTime + ",intervalTime=" + intervalTime);
        if (intervalTime < itl_cd) {
            LogUtils.d(TAG + "show." + "Interval too short,umeng set cd is " + itl_cd + "ms,and now interval is " + intervalTime + "ms");
            adCallBackFlag = 3;
            XlabHelper.onEventCustom("AD_FULLSCREEN_11_EXE_FAIL", "AD_PARA_MSG", "intervalCD");
            return;
        }

        // 8.获得当前activity
        final Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null) {
            LogUtils.d(TAG + "show." + "currentActivity is null");
            adCallBackFlag = 3;
            XlabHelper.onEventCustom("AD_FULLSCREEN_11_EXE_FAIL", "AD_PARA_MSG", "nullActivity");
            return;
        }

        // 9.判断当前activity是否为游戏activity
        if (!AdUtils.isGameActivity()) {
            LogUtils.d(TAG + "show." + "currentActivity is  not game activity");
            adCallBackFlag = 3;
            XlabHelper.onEventCustom("AD_FULLSCREEN_11_EXE_FAIL", "AD_PARA_MSG", "notGameActivity");
            return;
        }

        // 10.判断激励是否展示，不允许激励与插屏同时展示，此处主要是针对海外
        if (AdUtils.isOutChannel()) {
            if (RewardVideoAdHelper.getRewardVideoIsShowing()) {
                LogUtils.d(TAG + "show." + "reward video is showing");
                adCallBackFlag = 3;
                XlabHelper.onEventCustom("AD_FULLSCREEN_11_EXE_FAIL", "AD_PARA_MSG", "rewardIsShowing");
                return;
            }
        }

        // 11.判断是否已经加载完毕
        if (!isAdLoaded()) {
            LogUtils.d(TAG + "show." + "Is unload,goto load");
            XlabHelper.onEventCustom("AD_FULLSCREEN_11_EXE_FAIL", "AD_PARA_MSG", "is not load");
            boolean needLoadAndShow = false;
            if ((AdConfig.getIsMustShow() || !InterConfig.getIsOpenCache()) && showLoadNum < showMaxLoadNum) {
                needLoadAndShow = true;
            }
            showLoadNum = showLoadNum + 1;
            if (needLoadAndShow) {
                LogUtils.d(TAG + "show." + "Is unload,goto load");
                loadAd(true);
            } else {
                LogUtils.d(TAG + "show." + "Is unload,return");
                loadAd(false);
            }
            adCallBackFlag = 3;
            return;
        }
        showLoadNum = 0;

        // 12.广告显示
        LogUtils.d(TAG + "show." + "start");
        XlabHelper.onEventCustom("AD_FULLSCREEN_10_EXE_SUCCESS");
        XlabHelper.onEventCustom("AD_FULLSCREEN_12_SHOW", "AD_PARA_MSG", AdUtils.timeInterval("AD_FULLSCREEN_12_SHOW"));
        // Cleared before showing so the same cached ad is not shown twice and isAdLoaded reports
        // false, which lets the next load proceed.
        isLoaded.set(false);
        mAd.showAd(currentActivity, null, eventPara, new AdShowListener() {
            @Override
            public void onShown() {
                long ShownTime = System.currentTimeMillis();
                LogUtils.d(TAG + "show.success" + ",ShownTime=" + ShownTime);
                // The showing flag and show time are set only once the ad is actually displayed.
                // This show time is what the step 7 cooldown measures from.
                InterConfig.setIsShowing(true);
                InterConfig.setShowTime(ShownTime);
                XlabHelper.onEventCustom("AD_FULLSCREEN_13_SHOW_SUCCESS");
            }

            // 关闭后延时重新加载
            @Override
            public void onClose() {
                LogUtils.d(TAG + "show." + " close");
                InterConfig.setIsShowing(false);
                // The delayed reload calls loadAd() without a show request, so it only loads when
                // caching is enabled.
                ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAd();
                    }
                }, AdConfig.getLoadAgainCD());
                adCallBackFlag = 2;
            }

            @Override
            public void onRewarded() {
                LogUtils.d(TAG + "show." + " rewarded");
                // A reward clears the showing flag but schedules no reload, since only onClose
                // does that.
                InterConfig.setIsShowing(false);
                adCallBackFlag = 2;
            }

            @Override
            public void onError(String e) {
                LogUtils.e(TAG + "show." + " error,e=" + e);
                // An error clears the showing flag and reports the message, with no reload
                // scheduled.
                InterConfig.setIsShowing(false);
                XlabHelper.onEventCustom("AD_FULLSCREEN_14_SHOW_FAIL", "AD_PARA_MSG", e);
                adCallBackFlag = 3;
            }
        });
    }
}
