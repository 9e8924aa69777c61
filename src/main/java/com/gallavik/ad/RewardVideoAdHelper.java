/*
 * Manages one rewarded video ad that is shared by the whole process and held in static fields.
 * loadAd passes a series of gates and then asks the SDK for an ad; showAd passes its own gates and
 * then either shows a ready ad or triggers a load that may show it later. Load and show callbacks
 * update static flags and the RewardConfig loading and showing flags, which later calls read, so
 * only one load and one show can be in flight at a time. Each request ends by reporting success or
 * failure to the caller's action through callReward. Some show gates return without reporting
 * anything.
 */
package com.gallavik.ad;

import android.app.Activity;

import com.gallavik.XlabHelper;
import com.gallavik.backstage.jsondata.AdConfig;
import com.gallavik.backstage.jsondata.InterConfig;
import com.gallavik.backstage.jsondata.RewardConfig;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 激励广告
 */
public class RewardVideoAdHelper {
    private static final String TAG = "RewardVideoAdHelper.";
    /**
     * The only ad instance. Each load that passes the gates destroys it and replaces it with a new
     * object, so callbacks from an earlier load no longer match mAd.
     */
    private static RewardVideoAd mAd;

    /**
     * Set by the load callback and cleared when an ad is shown. isAdLoaded needs both this flag
     * and the SDK's own ready state, so an ad that has been shown counts as not loaded even if the
     * SDK still reports it as ready.
     */
    private static final AtomicBoolean isLoaded = new AtomicBoolean();
    /**
     * onShown sets this back to true, so a later run of show failures can trigger one more reload.
     */
    private static boolean isFirstError = true; //是否是第一次展示失败，只在第一次"unLoad"失败时重新加载
    /**
     * Set to true just before each show. onRewarded and onError clear it after they report, so the
     * action gets at most one result per show. onClose then reports failure only if no reward came
     * first.
     */
    private static boolean isFirstBack; //本次展示是否还未回调奖励结果
    /**
     * Start time of the most recent load. It is compared with AdConfig.loadingTime() to tell a
     * slow load from one whose callback never arrived.
     */
    private static long mAdLoadingTime;
    /**
     * Counts skipped show requests for the JSON "interval" option and runs from 1 up to the
     * interval value.
     */
    private static int nowIntervalNum = 1;
    private static boolean adIsCallBack = false; //广告是否有回调


    /**
     * Preload with no caller. Because needShow is false, it returns at once when caching is turned
     * off.
     */
    public static void loadAd() {
        loadAd(false, false, "", null);
    }

    /**
     * 加载广告
     */
    public static void loadAd(final boolean needShow, final boolean isMore, String json, XlabHelper.Action action) {
        XlabHelper.onEventCustom("AD_REWARD_03_LOAD_EXE");
        // With caching off, loads happen only on behalf of a show request. A plain preload is
        // refused here.
        if (!RewardConfig.getIsOpenCache() && !needShow) {
            LogUtils.d(TAG + "load.is open no cache");
            XlabHelper.onEventCustom("AD_REWARD_05_LOAD_EXE_FAIL", "AD_PARA_MSG", "open no cache");
            return;
        }
        if (isAdLoaded()) {
            LogUtils.d(TAG + "load.Is loaded,not load again");
            XlabHelper.onEventCustom("AD_REWARD_05_LOAD_EXE_FAIL", "AD_PARA_MSG", "isLoaded");
            return; //如果是Loaded状态，不准加载
        }
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null) {
            LogUtils.d(TAG + "load.currentActivity is null");
            XlabHelper.onEventCustom("AD_REWARD_05_LOAD_EXE_FAIL", "AD_PARA_MSG", "nullActivity");
            return;
        }
        if (RewardConfig.getIsLoading()) {
            LogUtils.d(TAG + "load.Is loading,not load again");
            // If the loading flag is older than the configured timeout, the flag is cleared. This
            // call still returns, so only the next call can start a fresh load.
            if (System.currentTimeMillis() - mAdLoadingTime >= AdConfig.loadingTime()) {
                RewardConfig.setIsLoading(false);
                XlabHelper.onEventCustom("AD_REWARD_05_LOAD_EXE_FAIL", "AD_PARA_MSG", "not callback");
            } else {
                XlabHelper.onEventCustom("AD_REWARD_05_LOAD_EXE_FAIL", "AD_PARA_MSG", "loading");
            }
            return; //如果是Loading状态，不准加载
        } else {
            // Records the load start time only on the path that goes on to load.
            mAdLoadingTime = System.currentTimeMillis();
        }

        // Releases the previous SDK object before making a new one, so that only one instance
        // exists.
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }

        String adPlacementId = AdUtils.getMoreId("reward", 1);
        LogUtils.d(TAG + "load." + adPlacementId);

        mAd = new RewardVideoAd();
        XlabHelper.onEventCustom("AD_REWARD_04_LOAD_EXE_SUCCESS");
        XlabHelper.onEventCustom("AD_REWARD_06_LOAD", "AD_PARA_MSG", AdUtils.timeInterval("AD_REWARD_06_LOAD"));
        mAd.loadAd(currentActivity, null, adPlacementId, new AdLoadListener() {
            @Override
            public void onLoaded() {
                LogUtils.d(TAG + "load.success." + needShow);
                RewardConfig.setIsLoading(false);
                isLoaded.set(true);

                XlabHelper.onEventCustom("AD_REWARD_07_LOAD_SUCCESS");
                // A load that was started by a show request re-enters showAd with the same
                // arguments. showAd then runs all of its gates again, including the interval
                // counter.
                if (needShow) {
                    showAd(isMore, json, action);
                }
            }

            @Override
            public void onError(String e) {
                LogUtils.e(TAG + "load.error.e=" + e);
                RewardConfig.setIsLoading(false);
                XlabHelper.onEventCustom("AD_REWARD_08_LOAD_FAIL", "AD_PARA_MSG", e);
                // The user is told the ad is not ready only when they were waiting for it, which
                // means a show was requested and no cached ad exists. The toast language depends
                // on AdUtils.isOutChannel.
                if (needShow && !RewardConfig.getIsOpenCache()) {
                    if (AdUtils.isOutChannel()) {
                        XlabHelper.showToast("Ad is being prepared!", 3 * 1000);
                    } else {
                        XlabHelper.showToast("广告正在准备！", 3 * 1000);
                    }
                }
            }

            @Override
            public void onTimeout() {
                // A timeout clears the loading flag but never calls the action, not even for a
                // load started by a show request.
                LogUtils.d(TAG + "load.timeout");
                RewardConfig.setIsLoading(false);

                XlabHelper.onEventCustom("AD_REWARD_08_LOAD_FAIL", "AD_PARA_MSG", "timeout");
            }
        });
    }

    /**
     * 广告是否加载完毕，只有准备好了播放广告，显示才是真的
     */
    public static boolean isAdLoaded() {
        // False whenever mAd is null, so this is safe to call before the first load.
        boolean isLoad;
        if (mAd != null && mAd.isLoaded()) {
            isLoad = isLoaded.get();
        } else {
            isLoad = false;
        }
        return isLoad;
    }

    public static void showAd(XlabHelper.Action action) {
        showAd(false, "", action);
    }

    public static void showAd(final boolean isMore, String json, final XlabHelper.Action action) {
        XlabHelper.onEventCustom("AD_REWARD_09_EXE");

        LogUtils.d(TAG + "json=" + json);
        String ltv = AdUtils.getJsonValue(json, "ltv", "0");
        LogUtils.d(TAG + "ltv=" + ltv);
        // When the "ltv" key is absent it defaults to "0", so this gate applies only when the JSON
        // sets it to "1" and the user is new.
        if (ltv.equals("1") && AdUtils.isNewUser()) {
            LogUtils.d(TAG + "show.ltv return reward false");
            callReward(action, false, json);
            XlabHelper.onEventCustom("AD_REWARD_11_EXE_FAIL", "AD_PARA_MSG", "noMatch,is new user");
            return;
        }

        {
            String isTimer = AdUtils.getJsonValue(json, "isTimer", "0");
            LogUtils.d(TAG + "isTimer=" + isTimer);
            // Timer-driven requests give up, and report failure, if an interstitial or rewarded ad
            // is already on screen or if a game activity is not in front.
            if (isTimer.equals("1")) {
                if (InterConfig.getIsShowing() || getRewardVideoIsShowing()) {
                    LogUtils.d(TAG + "show.other ad showing,timer inter return false");
                    callReward(action, false, json);
                    XlabHelper.onEventCustom("AD_REWARD_11_EXE_FAIL", "AD_PARA_MSG", "noMatch,other ad is showing");
                    return;
                }
                if (!AdUtils.isGameActivity()) {
                    LogUtils.d(TAG + "show.is not game activity,timer inter return false");
                    callReward(action, false, json);
                    XlabHelper.onEventCustom("AD_REWARD_11_EXE_FAIL", "AD_PARA_MSG", "noMatch,other ad is showing");
                    return;
                }
            }
        }

        String intervalStr = AdUtils.getJsonValue(json, "interval", "0");
        LogUtils.d(TAG + "interval=" + intervalStr);
        if (!intervalStr.equals("0")) {
            // For example, with interval "3", the first two calls skip and raise the counter from
            // 1 to 3. The third call finds 3 < 3 false, resets the counter to 1 and goes on. These
            // skips never call the action. A value that is not a number makes parseInt throw
            // NumberFormatException.
            int interval = Integer.parseInt(intervalStr);
            if (nowIntervalNum < interval) {
                LogUtils.d(TAG + "show.interval is " + nowIntervalNum);
                XlabHelper.onEventCustom("AD_REWARD_11_EXE_FAIL", "AD_PARA_MSG", "noMatch,interval is not");

                nowIntervalNum++;
                return;
            } else {
                nowIntervalNum = 1;
            }
        }

        // canShowAd2 returns the string "true" on success, or otherwise a reason that is added to
        // the failure event.
        String canShowResult = AdUtils.canShowAd2(TAG, "RewardVideoAd");
        if (!canShowResult.equals("true")) {
            XlabHelper.onEventCustom("AD_REWARD_11_EXE_FAIL", "AD_PARA_MSG", "noMatch," + canShowResult);
            callReward(action, false, json);
            return;
        }

        // A request that comes while a show is under way is dropped without calling the action, so
        // the first request keeps its callback.
        if (RewardConfig.getIsShowing()) {
            LogUtils.d("RewardVideo show.Is showing,so not show again");
            XlabHelper.onEventCustom("AD_REWARD_11_EXE_FAIL", "AD_PARA_MSG", "showing");
            return; //如果是正在播放状态，不准显示
        }

        // The activity is read before the game-activity check and is passed to the SDK show call
        // below.
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (!AdUtils.isGameActivity()) {
            LogUtils.d(TAG + "show.currentActivity is null or not game activity");
            XlabHelper.onEventCustom("AD_REWARD_11_EXE_FAIL", "AD_PARA_MSG", "notGameActivity");
            return;
        }
        if (!isAdLoaded()) {
            // In examine mode the reward is granted as success and the request ends there, so the
            // action is called once.
            if (AdUtils.isExamine()) {
                XlabHelper.onEventCustom("AD_REWARD_11_EXE_FAIL", "AD_PARA_MSG", "is examine");
                callReward(action, true, json);
                return;
            }
            if (!intervalStr.equals("0")) { //间隔播放广告，那么必须准备好
                LogUtils.d(TAG + "show ad,load must show at interval");
                // Passing an empty JSON string means the re-entry from onLoaded skips the ltv,
                // timer and interval gates, and callReward uses its default of calling back.
                loadAd(true, false, "", action);
            } else if (!AdConfig.getIsMustShow() && RewardConfig.getIsOpenCache()) { //没有广告的话，就下次播放，不能延时
                LogUtils.d(TAG + "show ad,is ad not loaded");

                XlabHelper.onEventCustom("AD_REWARD_11_EXE_FAIL", "AD_PARA_MSG", "is ad not loaded");
                // A background preload is started and failure is reported at once, so the user
                // waits for nothing and the next request can use the cached ad.
                loadAd(false, isMore, json, action);
                callReward(action, false, json);
            } else {
                LogUtils.d(TAG + "show ad,load must show");
                // The show is delayed until the load finishes. The action is called only after
                // onLoaded re-enters showAd.
                loadAd(true, isMore, json, action);
            }
            return;
        }

        XlabHelper.onEventCustom("AD_REWARD_10_EXE_SUCCESS");
        XlabHelper.onEventCustom("AD_REWARD_12_SHOW", "AD_PARA_MSG", AdUtils.timeInterval("AD_REWARD_12_SHOW"));
        // This must be set before the SDK call so that the first callback from this show can
        // report.
        isFirstBack = true;
        LogUtils.d(TAG + "show ad,currentActivity=" + currentActivity);
        mAd.showAd(currentActivity, null, new AdShowListener() {
            @Override
            public void onShown() {
                LogUtils.d(TAG + "show. success");
                isFirstError = true;
                isLoaded.set(false);
                adIsCallBack = true;
                rewardVideoIsShowing = true;
                {
                    // Starts a preload for the next request as soon as this ad is on screen,
                    // except on the one promo channel named here.
                    if (!AppUtils.getPromoChannel().equals("oppo")) { //单渠道，没有广告，就不要加载了
                        loadAd();
                    }
                }
                XlabHelper.onEventCustom("AD_REWARD_13_SHOW_SUCCESS");
            }

            @Override
            public void onClose() {
                LogUtils.d(TAG + "show. close");
                RewardConfig.setIsShowing(false);
                adIsCallBack = true;
                rewardVideoIsShowing = false;

                // A close without an earlier reward callback counts as a failed reward.
                if (isFirstBack) {
                    callReward(action, false, json);
                }
            }

            @Override
            public void onRewarded() {
                LogUtils.d(TAG + "show. rewarded");
                RewardConfig.setIsShowing(false);
                adIsCallBack = true;
                // Only the first reward event of a show is reported. Clearing the flag also stops
                // the following onClose from reporting failure.
                if (isFirstBack) {
                    callReward(action, true, json);
                    isFirstBack = false;
                }
            }

            @Override
            public void onError(String e) {
                LogUtils.e(TAG + "show. error,e=" + e);
                RewardConfig.setIsShowing(false);
                adIsCallBack = true;
                rewardVideoIsShowing = false;

                // An "unLoad" error triggers one reload. Later "unLoad" errors do not reload again
                // until a successful show resets isFirstError.
                if (e.equals("unLoad") && isFirstError) { //没有广告
                    isFirstError = false;
                    loadAd();
                }

                if (isFirstBack) {
                    callReward(action, false, json);
                    isFirstBack = false;
                }

                XlabHelper.onEventCustom("AD_REWARD_14_SHOW_FAIL", "AD_PARA_MSG", e);
            }
        });
    }

    private static void getIsTimeOut(final XlabHelper.Action action, final String json) {
        adIsCallBack = false;
        ThreadUtils.runOnUiThreadDelayed(() -> {
            if (adIsCallBack) {
                callReward(action, false, json);
                adIsCallBack = false;
            }
        }, 60 * 1000L);
    }

    //播放激励的标志
    private static boolean rewardVideoIsShowing = false;

    /**
     * True from onShown until onClose or onError. The timer gate in showAd reads it.
     */
    public static boolean getRewardVideoIsShowing() {
        return rewardVideoIsShowing;
    }

    private static void callReward(XlabHelper.Action action, boolean isSuccess, String json) {
        // The JSON key "isNeedCallBack" defaults to "1". Setting it to anything else, or passing a
        // null action, stops every result from reaching the caller.
        String isNeedCallBack = AdUtils.getJsonValue(json, "isNeedCallBack", "1");
        if (action != null && isNeedCallBack.equals("1")) {
            action.onReward(isSuccess);
        }
    }
}
