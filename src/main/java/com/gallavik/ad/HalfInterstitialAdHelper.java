/*
 * Loads and shows a half-screen interstitial through one static FullscreenVideoAd. loadAd does
 * nothing if the ad is loaded, if there is no activity, or while a recent load is in flight.
 * HalfInterstitialLoadListener clears the loading flag, sets isLoaded, and calls showAd when a
 * show was asked for. showAd passes through a chain of gates, logging an analytics event for
 * whichever one fails, and waitAd polls while another ad covers the screen. After a close, a new
 * load is scheduled after AdConfig.getLoadAgainCD.
 */
package com.gallavik.ad;

import android.app.Activity;

import com.gallavik.XlabHelper;
import com.gallavik.backstage.jsondata.AdConfig;
import com.gallavik.backstage.jsondata.HalfInterConfig;
import com.gallavik.backstage.jsondata.InterConfig;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class HalfInterstitialAdHelper {
    private static final String TAG = "HalfInterAdHelper.";
    static final AtomicBoolean isLoaded = new AtomicBoolean();
    private static FullscreenVideoAd mAd;
    /**
     * Set by loadAd(true) even when that call returns early, then read and cleared by the load
     * listener, so a show request made during a running load is still carried out.
     */
    static boolean mNeedShow = false;
    public static int waitMaxTime = 0;

    public static int TYPE_SPOT = 0;
    public static int TYPE_TIMER = 1;
    /**
     * showLoadNum counts unloaded show calls since the last successful show. Once it reaches this
     * limit, unloaded calls only load without showing.
     */
    public static int showMaxLoadNum = 1;
    private static int showLoadNum = 0;

    private static boolean isShowing = false;

    /**
     * Start time of the latest load, used to let a stale loading flag expire.
     */
    private static long mAdLoadingTime;

    public static void loadAd() {
        loadAd(false);
    }

    public static boolean isAdLoaded() {
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    public static void loadAd(final boolean needShow) {
        // A show request that meets a load in flight is handed to that load's listener
        if (needShow) {
            mNeedShow = true;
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
        if (HalfInterConfig.getIsLoading() && System.currentTimeMillis() - mAdLoadingTime < AdConfig.loadingTime()) {
            LogUtils.d(TAG + "load.Is loading,not load again");
            return;
        }
        mAdLoadingTime = System.currentTimeMillis();
        HalfInterConfig.setIsLoading(true);
        mAd = new FullscreenVideoAd();
        XlabHelper.onEventCustom("AD_HALFSCREEN_06_LOAD", "AD_PARA_MSG", AdUtils.timeInterval("AD_HALFSCREEN_06_LOAD"));
        // The placement id comes from AdUtils.getMoreId. No container is passed because the
        // interstitial needs none.
        mAd.loadAd(currentActivity, null, AdUtils.getMoreId("halfInter", 1), new HalfInterstitialLoadListener(needShow));
    }

    // polls once a second until the game activity is in front and no other ad covers it
    private static void waitAd(final boolean needShow, final int showType) {
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();

        // The game activity is matched by class name against AppUtils.getUnityActivityName().
        if(currentActivity != null && currentActivity.getClass().getName().equals(AppUtils.getUnityActivityName())  && !AdUtils.otherAdIsShow(HalfInterConfig.getIsCanNotCover())){
            waitMaxTime = 0;
            // Calls showAd again, which re-checks every gate, including the cooldowns.
            ThreadUtils.runOnUiThreadDelayed(() -> showAd(needShow,showType), 1L);
        }else {
            // Up to 50 polls one second apart, so about 50 s. After that it stops and resets the
            // counter 1.1 s later.
            if(waitMaxTime < 50){
                waitMaxTime ++;
                ThreadUtils.runOnUiThreadDelayed(() -> waitAd(needShow,showType), 1000L);
            }else {
                ThreadUtils.runOnUiThreadDelayed(() -> waitMaxTime = 0, 1100L);
                LogUtils.d(TAG + "waitAd timeout,currentActivity is " + currentActivity + ",getUnityActivityName is " + AppUtils.getUnityActivityName());
            }
        }
    }

    public static void showAd(boolean needShow) {
        showAd(needShow,TYPE_SPOT);
    }

    public static void showAd(boolean needShow, int showType) {
        XlabHelper.onEventCustom("AD_HALFSCREEN_09_EXE");

        String re = AdUtils.canShowAd2(TAG, "HalfInterstitialAd");
        // canShowAd2 returns "true" or a reason string, and that reason is added to the failure
        // event.
        if(!re.equals("true") ){
            XlabHelper.onEventCustom("AD_HALFSCREEN_11_EXE_FAIL","AD_PARA_MSG", "noMatch," + re);
            return;
        }
        if (HalfInterConfig.getIsShowing()) {
            LogUtils.d(TAG + "show.showing");
            XlabHelper.onEventCustom("AD_HALFSCREEN_11_EXE_FAIL","AD_PARA_MSG", "showing");
            return;
        }
        if (AdUtils.otherAdIsShow(HalfInterConfig.getIsCanNotCover())) {
            LogUtils.d(TAG + "other ad is showing,return");
            XlabHelper.onEventCustom("AD_HALFSCREEN_11_EXE_FAIL", "AD_PARA_MSG", "otherAdShowing");
            waitAd(needShow,showType);
            return;
        }
        long currentTime = System.currentTimeMillis();
        long appLaunchTime = SPUtils.getLong("app_launch", 0L);
        // Launch cooldown: for example, an interval of 30 gives 30000 ms, so shows are refused
        // until 30 s after the stored app_launch time.
        long launchCD = AdConstants.getItlShowAfterLaunchInterval() * 1000L;
        if (currentTime - appLaunchTime < launchCD) {
            LogUtils.d(TAG + "show.After launch app " + launchCD + "s can show banner ad.");
            XlabHelper.onEventCustom("AD_HALFSCREEN_11_EXE_FAIL", "AD_PARA_MSG", "launchCD");
            return;
        }
        long showTime = SPUtils.getLong("HITL_SHOW_TIME", 0L);
        // The HITL_CD preference is in seconds, with AdConstants.getLocalNtvInterval() as the
        // default. HITL_SHOW_TIME is written on each onShown.
        long cd = SPUtils.getInt("HITL_CD", AdConstants.getLocalNtvInterval()) * 1000L;
        long interval = currentTime - showTime;
        if (interval < cd) {
            LogUtils.d(TAG + "show.Interval too short,umeng set cd is " + cd + "ms,and now interval is " + interval + "ms");
            XlabHelper.onEventCustom("AD_HALFSCREEN_11_EXE_FAIL","AD_PARA_MSG", "intervalCD");
            return;
        }
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null) {
            LogUtils.d(TAG + "show.currentActivity is null");
            XlabHelper.onEventCustom("AD_HALFSCREEN_11_EXE_FAIL","AD_PARA_MSG", "nullActivity");
            return;
        }
        if (!AdUtils.isGameActivity()) {
            LogUtils.d(TAG + "show.currentActivity is  not game activity");
            XlabHelper.onEventCustom("AD_HALFSCREEN_11_EXE_FAIL","AD_PARA_MSG", "notGameActivity");
            return;
        }
        if (!isAdLoaded()) {
            XlabHelper.onEventCustom("AD_HALFSCREEN_11_EXE_FAIL","AD_PARA_MSG", "is not load" );
            // The expression reads as ((!mustShow && openCache) || showLoadNum >= max) ? false :
            // true. Trace with mustShow false, cache off and max 1: the first unloaded call, with
            // showLoadNum 0, loads and shows; the second, with showLoadNum 1, only loads.
            boolean needLoadAndShow = !AdConfig.getIsMustShow() && InterConfig.getIsOpenCache() || showLoadNum >= showMaxLoadNum ? false : true;
            // The counter rises even on the load-only path and is reset only after a show gets
            // past every gate.
            showLoadNum ++;
            if(needLoadAndShow){
                LogUtils.d(TAG + "show.Is unload,goto load and show");
                loadAd(true);
            }else {
                LogUtils.d(TAG + "show.Is unload,goto load");
                loadAd(false);
            }
            return;
        }

        showLoadNum = 0;
        XlabHelper.onEventCustom("AD_HALFSCREEN_10_EXE_SUCCESS");
        XlabHelper.onEventCustom("AD_HALFSCREEN_12_SHOW", "AD_PARA_MSG", AdUtils.timeInterval("AD_HALFSCREEN_12_SHOW"));

        LogUtils.d(TAG + "start show");
        // Cleared before the show call, so a second showAd during the show sees the ad as unloaded
        // and takes the load path.
        isLoaded.set(false);
        mAd.showAd(currentActivity, null, new AdShowListener() {
            @Override
            public void onShown() {
                long showTime = System.currentTimeMillis();
                LogUtils.d(TAG + "show. success,ShownTime=" + showTime);
                isLoaded.set(false);
                HalfInterConfig.setIsShowing(true);
                HalfInterConfig.setShowTime(showTime);
                isShowing = true;
                SPUtils.put("HITL_SHOW_TIME", System.currentTimeMillis());
                XlabHelper.onEventCustom("AD_HALFSCREEN_13_SHOW_SUCCESS");
            }

            @Override
            public void onClose() {
                LogUtils.d(TAG + "show. close");
                HalfInterConfig.setIsShowing(false);
                // Only a close schedules the next load; error and rewarded do not.
                ThreadUtils.runOnUiThreadDelayed(() -> loadAd(), AdConfig.getLoadAgainCD());
            }

            @Override
            public void onRewarded() {
                LogUtils.d(TAG + "show. rewarded");
                HalfInterConfig.setIsShowing(false);
            }

            @Override
            public void onError(String e) {
                LogUtils.e(TAG + "show. error,e=" + e);
                HalfInterConfig.setIsShowing(false);
                XlabHelper.onEventCustom("AD_HALFSCREEN_14_SHOW_FAIL","AD_PARA_MSG", e);

            }
        });
    }

}
