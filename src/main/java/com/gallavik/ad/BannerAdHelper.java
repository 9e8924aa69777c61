/*
 * Drives a single process-wide banner through static state: one BannerAd, one FrameLayout
 * container built from the app context, and flags for loading and loaded. showAd passes gating
 * checks (ad config, launch and close cooldowns, a current game activity). It then either starts a
 * load whose BannerLoadListener calls showAd again on success, or adds the container to the
 * activity and shows the loaded ad into it under a timeout watchdog. Failed loads go to
 * tryLoadAgain for limited delayed retries. Closing the banner calls hideAd, which destroys the ad
 * and schedules a fresh background load.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gallavik.Xlab;
import com.gallavik.XlabHelper;
import com.gallavik.backstage.jsondata.AdConfig;
import com.gallavik.backstage.jsondata.BannerConfig;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.spot.SpotAnalysis;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.ScreenUtils;
import com.gallavik.utils.SizeUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class BannerAdHelper {
    private static final String TAG = "BannerAdHelper.";
    /**
     * Created lazily by loadAd and set to null by hideAd.
     */
    private static BannerAd mAd;
    private static long mAdLoadingTime = 0;
    /**
     * Blocks a second load while one is pending unless the call is a retry (isTry);
     * package-visible so BannerLoadListener can clear it.
     */
    static final AtomicBoolean mAdLoading = new AtomicBoolean();
    /**
     * One container reused for every show; it is detached from its previous parent before being
     * added to the current activity.
     */
    private static final ViewGroup mContainer = new FrameLayout(Xlab.getContext());
    /**
     * Helper-level loaded flag, set by BannerLoadListener on success and cleared on show or by
     * hideAd; isAdLoaded also requires BannerAd's own flag.
     */
    static final AtomicBoolean isLoaded = new AtomicBoolean();
    /**
     * Consecutive retries after failed loads; a successful load resets it to 0.
     */
    static int tryLoadNum = 0;
    /**
     * Counts one-second polls in waitAd while it waits for the game activity; polling stops at 50.
     */
    public static int waitMaxTime = 0;
    public static int showMaxLoadNum = 1;
    /**
     * Counts showAd calls that found no loaded ad since the last attach; once it reaches
     * showMaxLoadNum, further misses only start background loads.
     */
    private static int showLoadNum = 0;
    /**
     * False while a show awaits its first SDK callback; the checkAdSuccess watchdog retries the
     * show if it is still false after 3 s.
     */
    private static boolean AdIsOver = false;
    private static final long ShowTimeOut = 3L;

    public BannerAdHelper() {
    }

    public static void loadAd() {
        // The default gravity is passed on to FrameLayout.LayoutParams when the banner is shown.
        loadAd(false, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, new JSONObject(), false);
    }

    /**
     * True only when the helper flag and BannerAd agree, so a destroyed ad or one already shown
     * reads as not loaded.
     */
    public static boolean isAdLoaded() {
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    public static void showAd(int gravity) {
        showAd(gravity, false);
    }

    public static void showAd(int gravity, boolean isTry) {
        showAd(gravity, new JSONObject(), false);
    }

    /**
     * position is parsed into the JSON object whose margin entries setAdMargins reads.
     */
    public static void showAd(int gravity, String position, boolean isTry) {
        JSONObject jsonData = AdUtils.StringToJson("BannerAdHelper.", position);
        showAd(gravity, jsonData, isTry);
    }

    public static void showAd(int gravity, JSONObject jsonData, boolean isTry) {
        try {
            XlabHelper.onEventCustom("AD_BANNER_09_EXE");
            if (!AdUtils.canShowAd("BannerAdHelper.", "BannerAd")) {
                XlabHelper.onEventCustom("AD_BANNER_11_EXE_FAIL", "AD_PARA_MSG", "noMatch");
                return;
            }

            if (!bannerCanShow(System.currentTimeMillis())) {
                return;
            }

            Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
            if (currentActivity == null) {
                LogUtils.d("BannerAdHelper.show.currentActivity is null.");
                XlabHelper.onEventCustom("AD_BANNER_11_EXE_FAIL", "AD_PARA_MSG", "nullActivity");
            } else if (!AdUtils.isGameActivity()) {
                LogUtils.d("BannerAdHelper.load.currentActivity is not game activity,wait ad.\ngame activity is" + AppUtils.getUnityActivityName() + "\ncurrentActivity is " + currentActivity);
                // Outside the game activity, waitAd polls until that activity is current and then
                // calls showAd again with isTry true.
                waitAd(gravity, jsonData);
                XlabHelper.onEventCustom("AD_BANNER_11_EXE_FAIL", "AD_PARA_MSG", "notGameActivity");
            } else {
                if (!isAdLoaded()) {
                    boolean needLoad = false;
                    // A show may start its own load only when the config forces showing or caching
                    // is off, and only showMaxLoadNum times; otherwise it falls back to a
                    // background load. Example with showMaxLoadNum 1: the first miss loads and
                    // shows, the second only loads.
                    if ((AdConfig.getIsMustShow() || !BannerConfig.getIsOpenCache()) && showLoadNum < showMaxLoadNum) {
                        needLoad = true;
                    }

                    // Counted even when no load-for-show happens, so repeated misses keep the
                    // counter at or above the limit until a successful attach resets it.
                    ++showLoadNum;
                    if (needLoad) {
                        LogUtils.d("BannerAdHelper.show.Is unload,goto load");
                        loadAd(true, gravity, jsonData, isTry);
                    } else {
                        LogUtils.d("BannerAdHelper.show.Is unload,return");
                        XlabHelper.onEventCustom("AD_BANNER_11_EXE_FAIL", "AD_PARA_MSG", "unLoad");
                        loadAd(false, gravity, jsonData, isTry);
                    }
                } else {
                    // Resetting here lets the next miss load and show again.
                    showLoadNum = 0;
                    FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(getAdSize("width"), getAdSize("height"));
                    param.gravity = gravity;
                    boolean landscape_center = false;
                    // In sensor landscape with a start-side gravity, left/right margins are
                    // recomputed to centre the banner.
                    if (AppUtils.getUnityActivityScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE && (gravity & Gravity.START) == Gravity.START) {
                        landscape_center = true;
                    }

                    setAdMargins(jsonData, param, landscape_center);
                    // addContentView throws if the view already has a parent, so the container is
                    // first detached from the previous activity.
                    if (mContainer.getParent() != null) {
                        LogUtils.d("BannerAdHelper.clean Container parent child");
                        ((ViewGroup) mContainer.getParent()).removeView(mContainer);
                    }

                    currentActivity.addContentView(mContainer, param);
                    // a load-for-show hid the container (goneAd); showing makes it visible again
                    visibleAd();
                    // Armed before mAd.showAd so the 3-second watchdog covers the SDK's show
                    // callback.
                    checkAdSuccess(gravity);
                    XlabHelper.onEventCustom("AD_BANNER_10_EXE_SUCCESS");
                    XlabHelper.onEventCustom("AD_BANNER_12_SHOW", "AD_PARA_MSG", AdUtils.timeInterval("AD_BANNER_12_SHOW"));
                    LogUtils.d("BannerAdHelper.gravity is " + gravity);
                    mAd.showAd(currentActivity, mContainer, new AdShowListener() {
                        @Override
                        public void onShown() {
                            LogUtils.d("BannerAdHelper.show.success");
                            // Clearing the helper flag sends the next showAd through the load path
                            // instead of re-showing a consumed ad.
                            isLoaded.set(false);
                            AdIsOver = true;
                            XlabHelper.onEventCustom("AD_BANNER_13_SHOW_SUCCESS");
                        }

                        @Override
                        public void onClose() {
                            LogUtils.d("BannerAdHelper.show.close");
                            hideAd();
                            // The close time and count feed the close-interval and close-count
                            // limits in bannerCanShow.
                            SPUtils.put("BANNER_SHOW_TIME", System.currentTimeMillis());
                            SPUtils.put("banner_close_count", SPUtils.getInt("banner_close_count", 0) + 1);
                        }

                        @Override
                        public void onRewarded() {
                            LogUtils.d("BannerAdHelper.show.rewarded");
                        }

                        @Override
                        public void onError(String s) {
                            LogUtils.e("BannerAdHelper.show.error,e=" + s);
                            // Marks the show as finished, so the watchdog does not retry after an
                            // auto-refresh failure.
                            AdIsOver = true;
                            XlabHelper.onEventCustom("AD_BANNER_14_SHOW_FAIL", "AD_PARA_MSG", s);
                        }
                    });
                }
            }
        } catch (Exception e) {
            // An exception from the checks or the attach is reported as a show failure and not
            // rethrown.
            LogUtils.e("BannerAdHelper.show ad.error,e=" + e);
            XlabHelper.onEventCustom("AD_BANNER_14_SHOW_FAIL", "AD_PARA_MSG", e.getMessage());
        }

    }

    /**
     * needShow asks for the banner to be shown once loaded; isTry lets a retry start even while
     * mAdLoading is set. Nothing loads when an ad is already loaded, when a non-retry load is
     * pending, or when the config disables preloading and no show is waiting.
     */
    public static void loadAd(boolean needShow, int gravity, JSONObject jsonData, boolean isTry) {
        if (isLoaded.get()) {
            LogUtils.d("BannerAdHelper.load.already loaded.needShow=" + needShow);
        } else if (mAdLoading.get() && !isTry) {
            LogUtils.d("BannerAdHelper.load.ad already loading.needShow=" + needShow);
        } else if (!AdConfig.getNeedLoadBanner() && !needShow) {
            LogUtils.d("BannerAdHelper.load.not need to load banner ad.needShow=" + needShow);
        } else {
            boolean isHasUnity = false;
            // On the first load only, the Unity player activity class is probed; without it, the
            // shared SDK init timeout drops to 5.
            if (AdUtils.isFirstCheckInit) {
                AdUtils.isFirstCheckInit = false;

                try {
                    Class.forName("com.unity3d.player.UnityPlayerActivity");
                    isHasUnity = true;
                } catch (Exception e) {
                    LogUtils.d("findClass.e=" + e);
                }

                LogUtils.d("initTimeOut is " + AdUtils.initTimeOut + ",isHasUnity is " + isHasUnity);
                if (!isHasUnity) {
                    AdUtils.initTimeOut = 5;
                    LogUtils.d("initTimeOut reset to " + AdUtils.initTimeOut);
                }
            }

            // A failed SDK init leaves mAd unchanged and schedules no retry from here.
            if (!AdUtils.isAdSDKInitSuccess("BannerAdHelper.")) {
                LogUtils.d("Is sdk init error.");
            } else {
                // Reused across loads until hideAd sets it to null.
                if (mAd == null) {
                    mAd = new BannerAd();
                }

                Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
                if (currentActivity == null) {
                    LogUtils.d("BannerAdHelper.load.currentActivity is null.");
                } else if (!needShow && !AdUtils.isGameActivity()) {
                    LogUtils.d("BannerAdHelper.load.currentActivity is not game activity,wait ad.\ngame activity is" + AppUtils.getUnityActivityName() + "\ncurrentActivity is " + currentActivity);
                    waitAd(gravity, jsonData);
                } else if (ActivityLifecycleTracker.mTopIsPopActivity && !needShow) {
                    LogUtils.d("BannerAdHelper.load.top is pop activity.");
                } else {
                    // Cleared by BannerLoadListener callbacks or by hideAd, which destroys the ad;
                    // a load that never calls back keeps blocking non-retry loads.
                    mAdLoading.set(true);
                    // The listener carries needShow, gravity and the margin data, so a successful
                    // load can call showAd with the same arguments.
                    AdLoadListener loadListener = new BannerLoadListener(needShow, gravity, jsonData, isTry);
                    mAd.loadAd(currentActivity, mContainer, AdUtils.getAdId("BannerAd"), loadListener);
                    if (needShow) {
                        // Hides the container while a load-for-show is pending.
                        goneAd();
                        XlabHelper.onEventCustom("AD_BANNER_08_LOAD_FAIL");
                    }

                    mAdLoadingTime = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * Works only after a show has given the container layout params; before that getLayoutParams
     * is null and nothing happens. The margin is taken in dp and converted to pixels.
     */
    public static void moveBanner(int gravity, int bottomMargin) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mContainer.getLayoutParams();
        if (lp != null) {
            lp.gravity = gravity;
            lp.topMargin = SizeUtils.dp2px(bottomMargin);
            mContainer.setLayoutParams(lp);
        }

    }

    /**
     * Visibility changes apply to the container and are skipped while no ad exists.
     */
    public static void goneAd() {
        if (mAd != null) {
            mContainer.setVisibility(View.GONE);
        }

    }

    public static void visibleAd() {
        if (mAd != null) {
            mContainer.setVisibility(View.VISIBLE);
        }

    }

    public static void hideAd() {
        hideAd(true);
    }

    /**
     * Tears down the ad and its view, so the next showAd must load afresh; with loadAgain true it
     * schedules a background loadAd after the configured cooldown, even when there was no ad to
     * destroy.
     */
    public static void hideAd(boolean loadAgain) {
        LogUtils.e("BannerAdHelper.hideAd");
        if (mAd != null) {
            mContainer.removeAllViews();
            mAd.destroy();
            mAd = null;
            isLoaded.set(false);
            // a load in flight never calls back from the destroyed ad
            mAdLoading.set(false);
        }

        if (loadAgain) {
            ThreadUtils.runOnUiThreadDelayed(() -> {
                loadAd();
            }, AdConfig.getLoadAgainCD());
        }

    }

    /**
     * Example with needTry 1 and tryMaxLoad 3: three consecutive failures schedule retries 1, 2
     * and 3, each after tryLoadCD, and a fourth consecutive failure schedules nothing.
     */
    static void tryLoadAgain(boolean needShow, int gravity, JSONObject jsonData, boolean isTry) {
        int needTry = AdConfig.getNeedTry();
        int tryMaxLoad = AdConfig.getTryMaxLoad();
        int tryLoadCD = AdConfig.getTryLoadCD();
        // Retries only when needTry is 1, up to tryMaxLoad times until a load succeeds, which
        // resets tryLoadNum.
        if (needTry == 1 && tryLoadNum < tryMaxLoad) {
            ++tryLoadNum;
            LogUtils.e("BannerAdHelper.load error.try load " + tryLoadNum);
            ThreadUtils.runOnUiThreadDelayed(() -> {
                // BannerLoadListener always passes isTry true, so the pending-load check in loadAd
                // does not block the retry.
                loadAd(needShow, gravity, jsonData, isTry);
            }, tryLoadCD);
        }

    }

    /**
     * Polls once a second, up to 50 times, for the activity named by getUnityActivityName to
     * become current; when it does, the counter resets and showAd runs with isTry true. If it
     * never appears, the counter is reset 1.1 s after giving up so a later call can poll again.
     */
    private static void waitAd(int gravity, JSONObject jsonData) {
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        final String unityActivityName = AppUtils.getUnityActivityName();
        if (currentActivity != null && currentActivity.getClass().getName().equals(unityActivityName)) {
            waitMaxTime = 0;
            ThreadUtils.runOnUiThreadDelayed(() -> {
                showAd(gravity, jsonData, true);
            }, 1L);
        } else if (waitMaxTime < 50) {
            ++waitMaxTime;
            ThreadUtils.runOnUiThreadDelayed(() -> {
                waitAd(gravity, jsonData);
            }, 1000L);
        } else {
            ThreadUtils.runOnUiThreadDelayed(() -> {
                waitMaxTime = 0;
            }, 1100L);
            LogUtils.d("BannerAdHelper.waitAd timeout,currentActivity is " + currentActivity + ",getUnityActivityName is " + unityActivityName);
        }

    }

    /**
     * If neither onShown nor onError arrives within 3000 ms, the show is treated as lost and
     * showAd is called again with the same gravity, which runs every gating check again.
     */
    private static void checkAdSuccess(int gravity) {
        // each show arms its own watchdog, so an earlier show's callback does not disarm it
        AdIsOver = false;
        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
            public void run() {
                if (!AdIsOver) {
                    AdIsOver = true;
                    LogUtils.d("BannerAdHelper.show.Ad not back,timeout,again goto");
                    ThreadUtils.runOnUiThreadDelayed(() -> {
                        BannerAdHelper.showAd(gravity);
                    }, 1L);
                }

            }
        }, 3000L);
    }

    /**
     * Checks three persisted limits in order: time since app launch, lifetime close count, and
     * time since the last close. Intervals from AdConstants are in seconds and are scaled to ms.
     * Missing preferences default to 0, which lets both time checks pass. Example: a 30 s launch
     * interval checked 10 s after launch gives 10000 < 30000, so the method returns false with
     * reason launchCD.
     */
    private static boolean bannerCanShow(long currentTime) {
        long appLaunchTime = SPUtils.getLong("app_launch", 0L);
        long delayTime = AdConstants.getBannerShowAfterLaunchInterval() * 1000L;
        if (currentTime - appLaunchTime < delayTime) {
            LogUtils.d("BannerAdHelper.show.After launch app " + delayTime + "s can show banner ad.");
            XlabHelper.onEventCustom("AD_BANNER_11_EXE_FAIL", "AD_PARA_MSG", "launchCD");
            return false;
        } else {
            int closeCount = SPUtils.getInt("banner_close_count", 0);
            if (closeCount >= AdConstants.getBannerDoNotShowAfterCloseCount()) {
                LogUtils.d("BannerAdHelper.show.close over close count.");
                XlabHelper.onEventCustom("AD_BANNER_11_EXE_FAIL", "AD_PARA_MSG", "closeOver");
                return false;
            } else {
                long lastClose = SPUtils.getLong("BANNER_SHOW_TIME", 0L);
                long closeInterval = AdConstants.getBannerShowAfterCloseInterval() * 1000L;
                if (currentTime - lastClose < closeInterval) {
                    LogUtils.d("BannerAdHelper.show.close Interval to short.Interval = " + closeInterval);
                    XlabHelper.onEventCustom("AD_BANNER_11_EXE_FAIL", "AD_PARA_MSG", "intervalCD");
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    /**
     * Computes both dimensions for the current ad channel and orientation and returns the one
     * named by type; any value other than width returns height. Results are pixels or the
     * MATCH_PARENT and WRAP_CONTENT constants, and height stays WRAP_CONTENT except in the first
     * two branches. Example: the 6.4-ratio branch in portrait on a 1080 px wide screen gives a
     * height of (int) (1080 / 6.4) = 168 px.
     */
    private static int getAdSize(String type) {
        int adWidth = AdUtils.getScreenWidth();
        AdUtils.getScreenHeight();
        int adHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (AppUtils.getAdChannel().equals("toponout")) {
            LogUtils.d("BannerAdHelper.Use toponout parent layout");
            if (AdUtils.isPortrait()) {
                adHeight = SizeUtils.dp2px(50.0F);
            } else {
                adWidth = SizeUtils.dp2px(320.0F);
                adHeight = SizeUtils.dp2px(50.0F);
            }
        } else if (AppUtils.getAdChannel().equals("topon")) {
            LogUtils.d("BannerAdHelper.Use topon parent layout");
            if (!AdUtils.isPortrait()) {
                adWidth = SizeUtils.dp2px(420.0F);
            }
            adHeight = (int) (adWidth / 6.4F);
        } else if (AppUtils.getAdChannel().equals("vivo")) {
            LogUtils.d("BannerAdHelper.Use vivo parent layout");
            if (AdUtils.isPortrait()) {
                adWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                adWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        } else if (AppUtils.getAdChannel().equals("sigmob")) {
            LogUtils.d("BannerAdHelper.Use sigmob parent layout");
            if (!AdUtils.isPortrait()) {
                adWidth = SizeUtils.dp2px(320.0F);
            } else {
                adWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        } else {
            LogUtils.d("BannerAdHelper.Use standard parent layout");
            if (AdUtils.isPortrait()) {
                adWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                adWidth = SizeUtils.dp2px(320.0F);
            }
        }
        if (type.equalsIgnoreCase("width")) {
            return adWidth;
        } else {
            return adHeight;
        }
    }

    /**
     * A configured bottom leave, in dp, sets the bottom margin first, and a non-negative bottom
     * entry in jsonData overrides it; a negative value from getMargins leaves that margin
     * unchanged.
     */
    private static void setAdMargins(JSONObject jsonData, FrameLayout.LayoutParams param, boolean landscape_center) {
        if (BannerConfig.getPositionBottomLeave() > 0) {
            LogUtils.d("BannerAdHelper.getPositionBottomLeave is " + BannerConfig.getPositionBottomLeave());
            param.bottomMargin = SizeUtils.dp2px(BannerConfig.getPositionBottomLeave());
        }

        int margin = SpotAnalysis.getMargins(jsonData, "top");
        if (margin >= 0) {
            param.topMargin = margin;
        }

        margin = SpotAnalysis.getMargins(jsonData, "bottom");
        if (margin >= 0) {
            param.bottomMargin = margin;
        }

        margin = SpotAnalysis.getMargins(jsonData, "left");
        if (margin >= 0) {
            if (landscape_center) {
                LogUtils.d("BannerAdHelper.is landscape center");
                // Half the banner's width (320 dp where it wraps its content) left of the middle.
                // Example: screen 2400 px, 320 dp at density 3 = 960 px, margin 0 gives 1200 − 480
                // = 720 px.
                margin = ScreenUtils.getAppScreenWidth(Xlab.getContext()) / 2 - (param.width > 0 ? param.width : SizeUtils.dp2px(320.0F)) / 2 + margin;
            }

            param.leftMargin = margin;
        }

        margin = SpotAnalysis.getMargins(jsonData, "right");
        if (margin >= 0) {
            if (landscape_center) {
                LogUtils.d("BannerAdHelper.is landscape center");
                // Mirrors the left case but subtracts the margin: with the same 2400 px screen and
                // 960 px banner, a right margin of 100 gives 1200 − 480 − 100 = 620 px.
                margin = ScreenUtils.getAppScreenWidth(Xlab.getContext()) / 2 - (param.width > 0 ? param.width : SizeUtils.dp2px(320.0F)) / 2 - margin;
            }

            param.rightMargin = margin;
        }

    }
}
