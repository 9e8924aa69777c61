/*
 * Loads and shows one banner ad at a time into a single shared FrameLayout, with the state kept in
 * static flags. loadAd checks state and config, then starts a load. Its
 * BannerAdHelper2LoadListener clears mAdLoading, sets isLoaded and may call showAd; failures go
 * through tryLoadAgain. showAd applies launch, close-count and close-interval limits stored in
 * SPUtils, and uses waitAd until the game activity is current. It then attaches the container and
 * shows the ad, while checkAdSuccess retries if no show callback arrives. hideAd destroys the ad
 * and by default schedules a fresh load.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gallavik.Config;
import com.gallavik.Xlab;
import com.gallavik.XlabHelper;
import com.gallavik.backstage.jsondata.AdConfig;
import com.gallavik.backstage.jsondata.BannerConfig;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.ScreenUtils;
import com.gallavik.utils.SizeUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class BannerAdHelper2 {
    private static final String TAG = "BannerAdHelper2";
    /**
     * True from the start of a load until the listener or hideAd clears it; a call with isTry set
     * ignores it, so such a call can start a second load while one is in flight.
     */
    static final AtomicBoolean mAdLoading = new AtomicBoolean();
    private static BannerAd mAd;
    /**
     * One container reused across activities; showAd detaches it from any previous parent before
     * adding it to the current activity.
     */
    private static final ViewGroup mContainer = new FrameLayout(Xlab.getContext());
    /**
     * Set by the load listener's onLoaded and cleared by onShown or hideAd; showAd only displays
     * while it is set.
     */
    static final AtomicBoolean isLoaded = new AtomicBoolean();
    private static long mAdLoadingTime;
    /**
     * Seconds that checkAdSuccess waits for a show callback; multiplied by 1000 for the delay.
     */
    private static final long ShowTimeOut = 3;

    public static void loadAd() {
        // as in BannerAdHelper
        loadAd(false, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, false, false);
    }

    /**
     * Checks run in order: already loaded, load in flight (unless isTry), banner not needed and no
     * show requested, SDK not initialised; each of these only logs. Otherwise mAd is created if
     * absent. A load starts only when an activity exists and either a show is requested or the
     * game activity is in front. A background preload outside the game activity becomes waitAd,
     * which later shows the banner.
     */
    public static void loadAd(final boolean needShow, final int gravity, final boolean isRefresh, final boolean isTry) {
        if (isLoaded.get()) {
            LogUtils.d(TAG + "load.already loaded.needShow=" + needShow);
        } else if (mAdLoading.get() && !isTry) {
            LogUtils.d(TAG + "load.ad already loading.needShow=" + needShow);
        } else if (!AdConfig.getNeedLoadBanner() && !needShow) {
            LogUtils.d(TAG + "load.not need to load banner ad.needShow=" + needShow);
        } else if (!AdUtils.isAdSDKInitSuccess(TAG)) {
            LogUtils.d(TAG + "Is sdk init error.");
        } else {
            if (mAd == null) {
                mAd = new BannerAd();
            }
            Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
            if (currentActivity == null) {
                LogUtils.d(TAG + "load.currentActivity is null.");
            } else if (!needShow && !AdUtils.isGameActivity()) {
                LogUtils.d(TAG + "load.currentActivity is not game activity,wait ad.");
                waitAd(gravity, isRefresh);
            } else {
                // Cleared by BannerAdHelper2LoadListener on every outcome, or by hideAd
                mAdLoading.set(true);
                mAdLoadingTime = System.currentTimeMillis();
                // The listener carries the four arguments so a successful load can show with the
                // same gravity and flags.
                mAd.loadAd(currentActivity, mContainer, Config.AD_ID_BANNER2, new BannerAdHelper2LoadListener(needShow, gravity, isRefresh, isTry));
            }
        }
    }

    /**
     * Counts retries since the last successful load; reset by the listener's onLoaded.
     */
    static int tryLoadNum = 0;

    /**
     * Retries only when needTry is 1 and fewer than tryMaxLoad retries have run since the last
     * successful load; each retry waits tryLoadCD ms on the UI thread.
     */
    static void tryLoadAgain(final boolean needShow, final int gravity, final boolean isRefresh, final boolean isTry) {
        int needTry = AdConfig.getNeedTry();
        int tryMaxLoad = AdConfig.getTryMaxLoad();
        int tryLoadCD = AdConfig.getTryLoadCD();
        if (needTry == 1 && tryLoadNum < tryMaxLoad) {
            // Example: with needTry 1 and tryMaxLoad 2, two failures schedule retries 1 and 2; a
            // third failure finds 2 < 2 false and stops.
            tryLoadNum++;
            LogUtils.e(TAG + "load error.try load " + tryLoadNum);
            ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd(needShow, gravity, isRefresh, isTry);
                }
            }, tryLoadCD);
        }
    }

    public static boolean isAdLoaded() {
        return isLoaded.get();
    }

    /**
     * Number of one-second polls made by waitAd; capped at 50, about 50 seconds.
     */
    public static int waitMaxTime = 0;

    // Polls once a second until the game activity is in front, then shows the banner
    private static void waitAd(final int gravity, final boolean isRefresh) {
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null || !currentActivity.getClass().getName().equals(AppUtils.getUnityActivityName())) {
            if (waitMaxTime < 50) {
                waitMaxTime++;
                ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        waitAd(gravity, isRefresh);
                    }
                }, 1000);
            } else {
                // After the 50th poll the counter stays at 50 for 1.1 s, so any waitAd call in
                // that window times out at once; then it resets to 0.
                ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        waitMaxTime = 0;
                    }
                }, 1100);
                LogUtils.d(TAG + "waitAd timeout,currentActivity is " + currentActivity + ",getUnityActivityName is " + AppUtils.getUnityActivityName());
            }
        } else {
            waitMaxTime = 0;
            ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    // isTry true here lets a load triggered from showAd bypass the in-flight
                    // check.
                    showAd(gravity, isRefresh, true);
                }
            }, 1);
        }
    }

    public static void showAd(int gravity) {
        showAd(gravity, false);
    }

    public static void showAd(int gravity, boolean isRefresh) {
        showAd(gravity, isRefresh, false);
    }

    /**
     * Counts showAd calls that found no loaded ad; reset to 0 once a loaded ad reaches display.
     */
    private static int showLoadNum = 0;
    public static int showMaxLoadNum = 1;

    /**
     * Gate order: canShowAd, launch cooldown, close count, close interval, activity present, game
     * activity in front, ad loaded; each failed gate reports an AD_BANNER_11_EXE_FAIL reason and
     * returns.
     */
    public static void showAd(final int gravity, final boolean isRefresh, final boolean isTry) {
        XlabHelper.onEventCustom("AD_BANNER_09_EXE");
        if (!AdUtils.canShowAd(TAG, "BannerAd")) {
            XlabHelper.onEventCustom("AD_BANNER_11_EXE_FAIL", "AD_PARA_MSG", "noMatch");
            return;
        }
        long startTime = System.currentTimeMillis();
        long appLaunch = SPUtils.getLong("app_launch", 0);
        long appLaunchInterval = AdConstants.getBannerShowAfterLaunchInterval() * 1000L;
        // Example: an interval setting of 30 gives 30000 ms; if app_launch was stored 10000 ms
        // ago, 10000 < 30000 and the show is refused. With no stored launch time the default 0
        // makes the difference the full clock value, so the check passes.
        if (startTime - appLaunch < appLaunchInterval) {
            LogUtils.d(TAG + "show.After launch app " + appLaunchInterval + "s can show banner ad.");
            XlabHelper.onEventCustom("AD_BANNER_11_EXE_FAIL", "AD_PARA_MSG", "launchCD");
            return;
        }
        int bannerShowAfterCloseCount = SPUtils.getInt("banner_close_count", 0);
        if (bannerShowAfterCloseCount >= AdConstants.getBannerDoNotShowAfterCloseCount()) {
            LogUtils.d(TAG + "show.close over close count.");
            XlabHelper.onEventCustom("AD_BANNER_11_EXE_FAIL", "AD_PARA_MSG", "closeOver");
            return;
        }
        long bannerShowTime = SPUtils.getLong("BANNER_SHOW_TIME", 0);
        long bannerShowInterval = AdConstants.getBannerShowAfterCloseInterval() * 1000L;
        if (startTime - bannerShowTime < bannerShowInterval) {
            LogUtils.d(TAG + "show.close Interval to short.Interval = " + bannerShowInterval);
            XlabHelper.onEventCustom("AD_BANNER_11_EXE_FAIL", "AD_PARA_MSG", "intervalCD");
            return;
        }
        final Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null) {
            LogUtils.d(TAG + "show.currentActivity is null.");
            XlabHelper.onEventCustom("AD_BANNER_11_EXE_FAIL", "AD_PARA_MSG", "nullActivity");
            return;
        }
        if (!AdUtils.isGameActivity()) {
            LogUtils.d(TAG + "load.currentActivity is not game activity,wait ad." + "\ngame activity is" + AppUtils.getUnityActivityName() + "\ncurrentActivity is " + currentActivity);
            waitAd(gravity, isRefresh);
            XlabHelper.onEventCustom("AD_BANNER_11_EXE_FAIL", "AD_PARA_MSG", "notGameActivity");
            return;
        }
        if (!isAdLoaded()) {
            // Load and show on demand unless the cache is used or the on-demand load limit is reached
            boolean shouldLoad = (AdConfig.getIsMustShow() || !BannerConfig.getIsOpenCache()) && !(showLoadNum >= showMaxLoadNum);
            showLoadNum++;
            if (shouldLoad) {
                LogUtils.d(TAG + "show.Is unload,goto load");
                loadAd(true, gravity, isRefresh, isTry);
            } else {
                LogUtils.d(TAG + "show.Is unload,return");
                XlabHelper.onEventCustom("AD_BANNER_11_EXE_FAIL", "AD_PARA_MSG", "unLoad");
                loadAd(false, gravity, isRefresh, isTry);
            }
            return;
        }
        showLoadNum = 0;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                SizeUtils.dp2px(320f),
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        lp.gravity = gravity;
        lp.rightMargin = ScreenUtils.getAppScreenWidth(Xlab.getContext()) / 2 - SizeUtils.dp2px(320f);
        // Returns while the container holds a view, so a second banner is never stacked; an empty
        // one left attached by a close or hide is moved to this activity below.
        if (mContainer.getChildCount() != 0) {
            LogUtils.d(TAG + "show.mContainer not empty");
            return;
        }
        if (mContainer.getParent() != null) {
            LogUtils.d(TAG + "clean Container parent child");
            ((ViewGroup) mContainer.getParent()).removeView(mContainer);
        }
        // addContentView places the container over the activity's content with the params above,
        // which moveBanner later edits.
        currentActivity.addContentView(mContainer, lp);
        // Started before mAd.showAd so the timeout covers the whole show call.
        checkAdSuccess(gravity);
        LogUtils.d(TAG + "gravity is " + gravity);
        mAd.showAd(currentActivity, mContainer, new AdShowListener() {
            @Override
            public void onShown() {
                LogUtils.d(TAG + "show.success");
                // Setting AdIsOver stops the checkAdSuccess timeout from retrying; clearing
                // isLoaded means the next showAd must load again.
                AdIsOver = true;
                isLoaded.set(false);
            }

            @Override
            public void onClose() {
                LogUtils.d(TAG + "show.close");
                // the keys showAd reads for the close interval and close limit
                SPUtils.put("BANNER_SHOW_TIME", System.currentTimeMillis());
                hideAd();
                // Once this count reaches getBannerDoNotShowAfterCloseCount, showAd refuses every
                // later show; the value persists in SPUtils.
                SPUtils.put("banner_close_count", SPUtils.getInt("banner_close_count", 0) + 1);

            }

            @Override
            public void onRewarded() {
                LogUtils.d(TAG + "show.rewarded");
            }

            @Override
            public void onError(String e) {
                LogUtils.e(TAG + "show.error,e=" + e);
                // An error also counts as a reply, so no timeout retry follows, but isLoaded stays
                // set.
                AdIsOver = true;
            }
        });
    }

    public static void hideAd() {
        hideAd(true);
    }

    /**
     * The container and flags are cleared only when an ad exists; a reload is scheduled after
     * getLoadAgainCD ms whenever isLoadAgain is true, even without an ad.
     */
    public static void hideAd(boolean isLoadAgain) {
        LogUtils.e(TAG + "hideAd");
        if (mAd != null) {
            mContainer.removeAllViews();
            mAd.destroy();
            mAd = null;
            // the destroyed ad neither shows nor calls back a load in flight
            isLoaded.set(false);
            mAdLoading.set(false);
        }
        if (isLoadAgain)
            ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            }, AdConfig.getLoadAgainCD());
    }

    /**
     * Set false when a show starts and true by onShown, onError or the timeout itself, so the
     * timeout acts at most once per show.
     */
    private static boolean AdIsOver = false;

    private static void checkAdSuccess(final int gravity) {
        AdIsOver = false;
        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // No callback within ShowTimeOut seconds: showAd is retried with default flags,
                // and it returns early if the container already holds a view.
                if (!AdIsOver) {
                    AdIsOver = true;
                    LogUtils.d(TAG + "show.Ad not back,timeout,again goto");
                    ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showAd(gravity);
                        }
                    }, 1);
                }
            }
        }, ShowTimeOut * 1000);
    }

    public static void moveBanner(int gravity, int topMargin) {
        // Layout params are null until showAd first adds the container to an activity, so calls
        // before that do nothing; topMargin is given in dp.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mContainer.getLayoutParams();
        if (lp != null) {
            lp.gravity = gravity;
            lp.topMargin = SizeUtils.dp2px(topMargin);
            mContainer.setLayoutParams(lp);
        }
    }
}
