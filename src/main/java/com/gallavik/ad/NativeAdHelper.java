/*
 * Keeps one native ad and one shared FrameLayout container in static state, and drives loading,
 * showing, hiding and retrying through it. showAd passes a chain of gates: the policy check,
 * current activity, game activity, one-ad rule, other ads, cooldown and loaded state. Only then
 * does it attach the container to the current activity and hand both to the ad. Load results come
 * back through NativeAdLoadListener, which sets isLoaded and may call showAd or tryLoadAgain. Show
 * callbacks and a 1500 ms fallback timer update the loaded, showing and show-time flags that later
 * load and show calls test.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gallavik.Xlab;
import com.gallavik.XlabHelper;
import com.gallavik.backstage.jsondata.AdConfig;
import com.gallavik.backstage.jsondata.NativeConfig;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.SizeUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class NativeAdHelper {

    private final static String TAG = "NativeAdHelper.";
    private static NativeAd mAd;
    /**
     * Built once for the class and moved between activities on each show, so it must be detached
     * from any earlier parent before it is added again.
     */
    private static final ViewGroup mContainer = new FrameLayout(Xlab.getContext());
    /**
     * Set true only by NativeAdLoadListener.onLoaded; cleared by every show callback, the show
     * fallback timer, the catch in showAd and hideAd when an ad exists.
     */
    static final AtomicBoolean isLoaded = new AtomicBoolean();

    /**
     * Counts retries against AdConfig.getTryMaxLoad(); in the shown code it is only incremented.
     */
    private static int tryLoadNum = 0;
    /**
     * Number of one-second polls done by waitAd; shared by every pending wait.
     */
    public static int waitMaxTime = 0;
    /**
     * Start time of the latest load, used to judge whether a set loading flag is stale.
     */
    private static long mAdLoadingTime;

    /**
     * Retries only when remote config needTry is 1 and the cap is not reached; with tryMaxLoad 3,
     * at most three retries are scheduled. Each runs loadAd after tryLoadCD ms with the original
     * show parameters, so a failed load-and-show still shows if the retry succeeds.
     */
    static void tryLoadAgain(final boolean needShow, final int gravity, final int horizontalMargin, final int verticalMargin, final int type) {
        final int needTry = AdConfig.getNeedTry();
        final int tryMaxLoad = AdConfig.getTryMaxLoad();
        final int tryLoadCD = AdConfig.getTryLoadCD();
        if (needTry == 1 && tryLoadNum < tryMaxLoad) {
            tryLoadNum++;
            LogUtils.e(TAG + "load error.try load " + tryLoadNum);
            ThreadUtils.runOnUiThreadDelayed(() -> {
                XlabHelper.onEventCustom("AD_NATIVE_01_CALL", "AD_PARA_MSG", "tryLoadAgain");
                loadAd(needShow, gravity, horizontalMargin, verticalMargin, type);
            }, tryLoadCD);
        }
    }

    public static boolean isAdLoaded() {
        return isLoaded.get();
    }

    /**
     * Plain preload: no show, centered, spot type.
     */
    public static void loadAd() {
        loadAd(false, Gravity.CENTER, 0, 0, TYPE_SPOT);
    }

    public static void loadAd(final boolean needShow, final int gravity, final int horizontalMargin, final int verticalMargin, final int type) {
        if (isAdLoaded()) {
            LogUtils.d(TAG + "load.Is loaded,not load again");
            return;
        }
        // 展示中不加载：新的 mAd 会顶替屏幕上的广告，hideAd 就销毁不到它了
        if (NativeConfig.getIsShowing()) {
            LogUtils.d(TAG + "load.is showing,return");
            return;
        }
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null) {
            LogUtils.d(TAG + "load.currentActivity is null");
            return;
        }
        // A loading flag older than loadingTime is taken as a lost callback
        if (NativeConfig.getIsLoading() && System.currentTimeMillis() - mAdLoadingTime < AdConfig.loadingTime()) {
            LogUtils.d(TAG + "load.Is loading,not load again");
            return;
        }
        // Taken before the flag is set so the stale check above measures from this load.
        mAdLoadingTime = System.currentTimeMillis();
        NativeConfig.setIsLoading(true);
        // A new NativeAd each load, so an ad still on screen is not reloaded under it
        mAd = new NativeAd();
        XlabHelper.onEventCustom("AD_NATIVE_06_LOAD", "AD_PARA_MSG", AdUtils.timeInterval("AD_NATIVE_06_LOAD"));
        // The listener carries the show parameters so onLoaded can show straight away when
        // needShow is true.
        mAd.loadAd(currentActivity, mContainer, AdUtils.getMoreId("native", 1), new NativeAdLoadListener(needShow, gravity, horizontalMargin, verticalMargin, type));
    }

    /**
     * showLoadNum counts showAd calls that found no ad since the last call that did;
     * showMaxLoadNum caps how many of those load with show, so with 1 only the first such call
     * loads with needShow true.
     */
    private static int showLoadNum = 0;
    public static int showMaxLoadNum = 1;

    /**
     * Polls once a second until the current activity is the Unity activity and no blocking ad is
     * up. It then calls showAd, which re-runs every gate. After 50 polls it gives up.
     */
    private static void waitAd(int gravity, int horizontalMargin, int verticalMargin, int type) {
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity != null && currentActivity.getClass().getName().equals(AppUtils.getUnityActivityName())
                && !AdUtils.otherAdIsShow(NativeConfig.getIsCanNotCover())) {
            waitMaxTime = 0;
            // Counter reset so the next wait starts from zero.
            ThreadUtils.runOnUiThreadDelayed(() -> showAd(gravity, horizontalMargin, verticalMargin, type), 1);
        } else {
            if (waitMaxTime < 50) {
                waitMaxTime += 1;
                ThreadUtils.runOnUiThreadDelayed(() -> waitAd(gravity, horizontalMargin, verticalMargin, type), 1000);
            } else {
                // Reset is scheduled rather than immediate, so the counter stays at 50 for 1100 ms
                // after the timeout.
                ThreadUtils.runOnUiThreadDelayed(() -> waitMaxTime = 0, 1100);
                LogUtils.d(TAG + "waitAd timeout,currentActivity is " + currentActivity + ",getUnityActivityName is " + AppUtils.getUnityActivityName());
            }
        }
    }

    public static void showAd(int gravity, int horizontalMargin, int verticalMargin) {
        showAd(gravity, horizontalMargin, verticalMargin, TYPE_SPOT);
    }

    /**
     * type is only logged and forwarded by the shown code.
     */
    public static int TYPE_SPOT = 0;
    public static int TYPE_TIMER = 1;
    /**
     * Set by any show callback; the 1500 ms fallback acts only while it is still false.
     */
    private static boolean isCallBack = false;
    private static boolean isFirstError = true;
    /**
     * Holds the last show or exception message, cleared on a successful show.
     */
    private static String lastMsg = "";

    public static void showAd(int gravity, final int horizontalMargin, final int verticalMargin, int type) {
        LogUtils.d(TAG + "show.gravity=" + gravity + ",horizontalMargin=" + horizontalMargin + ",verticalMargin=" + verticalMargin + ",type=" + type);
        XlabHelper.onEventCustom("AD_NATIVE_09_EXE");
        try {
            final long nowTime = System.currentTimeMillis();
            // Returns the string "true" to allow, otherwise a reason that is sent with the failure
            // event.
            final String canShowAd2 = AdUtils.canShowAd2(TAG, "NativeAd");
            if (!canShowAd2.equals("true")) {
                XlabHelper.onEventCustom("AD_NATIVE_11_EXE_FAIL", "AD_PARA_MSG", "noMatch," + canShowAd2);
                return;
            }
            Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
            if (currentActivity == null) {
                LogUtils.d(TAG + "show.currentActivity is null");
                XlabHelper.onEventCustom("AD_NATIVE_11_EXE_FAIL", "AD_PARA_MSG", "nullActivity");
                return;
            }
            if (!AdUtils.isGameActivity()) {
                LogUtils.d(TAG + "show.currentActivity is not game activity.waitAd.\ncurrentActivity is " + currentActivity.getClass().getName() + ",getUnityActivityName is " + AppUtils.getUnityActivityName());
                waitAd(gravity, horizontalMargin, verticalMargin, type);
                XlabHelper.onEventCustom("AD_NATIVE_11_EXE_FAIL", "AD_PARA_MSG", "is not game activity,wait");
                return;
            }
            if (NativeConfig.onlyOneAd() && NativeConfig.getIsShowing()) {
                LogUtils.d(TAG + "show.Is showing");
                XlabHelper.onEventCustom("AD_NATIVE_11_EXE_FAIL", "AD_PARA_MSG", "showing");
                return;
            }

            if (AdUtils.otherAdIsShow(NativeConfig.getIsCanNotCover())) {
                LogUtils.d(TAG + "other ad is showing,return");
                waitAd(gravity, horizontalMargin, verticalMargin, type);
                XlabHelper.onEventCustom("AD_NATIVE_11_EXE_FAIL", "AD_PARA_MSG", "other ad showing,wait");
                return;
            }

            final long nativeShowTime = NativeConfig.getShowTime();
            // NTV_CD is stored in seconds; for example, 30 gives 30000 ms, so a show 20000 ms
            // after the last one is refused.
            final long ntv_cd = SPUtils.getInt("NTV_CD", AdConstants.getLocalNtvInterval()) * 1000L;
            long intervalTime = nowTime - nativeShowTime;
            LogUtils.d(TAG + "ntv_cd=" + ntv_cd + ",nowTime=" + nowTime + ",nativeShowTime=" + nativeShowTime + ",intervalTime=" + intervalTime);
            if (intervalTime < ntv_cd) {
                LogUtils.d(TAG + "show.Interval too short,umeng set cd is " + ntv_cd + "ms,and now interval is " + intervalTime + "ms");
                XlabHelper.onEventCustom("AD_NATIVE_11_EXE_FAIL", "AD_PARA_MSG", "intervalCD");
                return;
            }
            if (!isAdLoaded()) {
                XlabHelper.onEventCustom("AD_NATIVE_11_EXE_FAIL", "AD_PARA_MSG", "is not load");

                // Load-and-show is wanted when showing is mandatory or caching is off, but only
                // while under showMaxLoadNum. A call that misses still loads, just without
                // showing.
                boolean needLoadAndShow = AdConfig.getIsMustShow() || !NativeConfig.getIsOpenCache();
                if (showLoadNum >= showMaxLoadNum) {
                    needLoadAndShow = false;
                }
                showLoadNum++;
                if (needLoadAndShow) {
                    LogUtils.d(TAG + "show.Is unload,goto load");
                    loadAd(true, gravity, horizontalMargin, verticalMargin, type);
                } else {
                    LogUtils.d(TAG + "show.Is unload,return");
                    loadAd(false, gravity, horizontalMargin, verticalMargin, type);
                }
                return;
            }
            // Reached only with a loaded ad, so the miss count starts over.
            showLoadNum = 0;

            FrameLayout.LayoutParams params;
            // Portrait always uses full width and wrapped height. Landscape height is 350 dp for
            // the huawei promo channel and unknown ad channels, full height for topon, and wrapped
            // for gromore and sigmob.
            if (AppUtils.getPromoChannel().equals("huawei")) {
                if (AdUtils.isPortrait()) {
                    params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, SizeUtils.dp2px(350));
                }
            } else {
                if (AppUtils.getAdChannel().equals("topon")) {
                    if (AdUtils.isPortrait()) {
                        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                } else if (AppUtils.getAdChannel().equals("gromore")) {
                    if (AdUtils.isPortrait()) {
                        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                } else if (AppUtils.getAdChannel().equals("sigmob")) {
                    if (AdUtils.isPortrait()) {
                        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                } else {
                    if (AdUtils.isPortrait()) {
                        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, SizeUtils.dp2px(350));
                    }
                }
            }
            // Compares whole masks, so only the relative START/END flags add a horizontal margin;
            // CENTER, LEFT or RIGHT add none. For example, BOTTOM|END with margins 10 and 20 gives
            // rightMargin 10 dp and bottomMargin 20 dp.
            if ((gravity & Gravity.START) == Gravity.START) {
                params.leftMargin = SizeUtils.dp2px(horizontalMargin);
            } else if ((gravity & Gravity.END) == Gravity.END) {
                params.rightMargin = SizeUtils.dp2px(horizontalMargin);
            }
            if ((gravity & Gravity.TOP) == Gravity.TOP) {
                params.topMargin = SizeUtils.dp2px(verticalMargin);
            } else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                params.bottomMargin = SizeUtils.dp2px(verticalMargin);
            }
            params.gravity = gravity;

            LogUtils.d(TAG + "mContainer=" + mContainer);
            // addContentView fails for a view that still has a parent, so the container is
            // detached from any earlier activity first.
            if (mContainer.getParent() != null) {
                LogUtils.d(TAG + "clean Container parent child");
                ((ViewGroup) mContainer.getParent()).removeView(mContainer);
            }
            currentActivity.addContentView(mContainer, params);

            LogUtils.d(TAG + "show ad");
            XlabHelper.onEventCustom("AD_NATIVE_10_EXE_SUCCESS");
            XlabHelper.onEventCustom("AD_NATIVE_12_SHOW", "AD_PARA_MSG", AdUtils.timeInterval("AD_NATIVE_12_SHOW"));
            // Cleared before the timer is armed so a callback from an earlier show cannot cancel
            // this fallback.
            isCallBack = false;
            // If no show callback arrives in time, treat the ad as shown and report a timeout
            ThreadUtils.runOnUiThreadDelayed(() -> {
                if (!isCallBack) {
                    isLoaded.set(false);
                    NativeConfig.setIsShowing(true);
                    NativeConfig.setShowTime(System.currentTimeMillis());
                    XlabHelper.onEventCustom("AD_NATIVE_14_SHOW_FAIL", "AD_PARA_MSG", "调用展示广告后，回调返回超时");
                    // After showingTime ms the flag is dropped so later loads and shows are not
                    // blocked for good.
                    ThreadUtils.runOnUiThreadDelayed(() -> NativeConfig.setIsShowing(false), AdConfig.showingTime());
                }
            }, 1500);

            // Any exception thrown here lands in the catch below, which clears the flags and hides
            // without reloading.
            mAd.showAd(currentActivity, mContainer, new AdShowListener() {
                @Override
                public void onShown() {
                    final long nowTime = System.currentTimeMillis();
                    LogUtils.d(TAG + "show.success,ShownTime=" + nowTime);

                    isCallBack = true;
                    isLoaded.set(false);
                    NativeConfig.setIsShowing(true);
                    // This time feeds the NTV_CD cooldown check in later showAd calls.
                    NativeConfig.setShowTime(nowTime);
                    isFirstError = true;
                    lastMsg = "";
                    XlabHelper.onEventCustom("AD_NATIVE_13_SHOW_SUCCESS");

                    // Runs after the showing flag is set, which hideOtherAd requires.
                    hideOtherAd();
                }

                @Override
                public void onClose() {
                    LogUtils.d(TAG + "show.close");

                    isCallBack = true;
                    isLoaded.set(false);
                    // The no-argument hideAd also schedules a plain reload after getLoadAgainCD.
                    hideAd();
                    NativeConfig.setIsShowing(false);

                    showOtherAd();
                }

                @Override
                public void onRewarded() {
                    LogUtils.d(TAG + "show.rewarded");

                    isCallBack = true;
                    isLoaded.set(false);
                    // Only the flags change here; the ad and container stay in place.
                    NativeConfig.setIsShowing(false);

                    showOtherAd();
                }

                @Override
                public void onError(String msg) {
                    LogUtils.e(TAG + "show.error,e=" + msg);

                    isCallBack = true;
                    isLoaded.set(false);
                    NativeConfig.setIsShowing(false);

                    lastMsg = msg;
                    XlabHelper.onEventCustom("AD_NATIVE_14_SHOW_FAIL", "AD_PARA_MSG", lastMsg);

                    // No reload after a show error.
                    hideAd(false);
                }
            });
        } catch (Exception e) {
            LogUtils.d(TAG + "Show native error,e=" + e.toString());

            isCallBack = true;
            isLoaded.set(false);
            NativeConfig.setIsShowing(false);

            hideAd(false);
            lastMsg = e.getMessage();
            XlabHelper.onEventCustom("AD_NATIVE_11_EXE_FAIL", "AD_PARA_MSG", lastMsg);
            e.printStackTrace();
        }
    }

    /**
     * Always clears the showing flag, even when there is no ad to destroy, and takes the container
     * off its activity, so a closed or hidden ad does not keep that activity.
     */
    public static void hideAd(boolean isReLoad) {
        // Destroying the ad also clears isLoaded, so the next loadAd is not skipped as already
        // loaded.
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
            isLoaded.set(false);
        }
        if (mContainer.getParent() != null) {
            ((ViewGroup) mContainer.getParent()).removeView(mContainer);
        }
        NativeConfig.setIsShowing(false);
        if (isReLoad) {
            // Reloads with no show; the flag cleared just above lets loadAd pass its showing
            // check.
            ThreadUtils.runOnUiThreadDelayed(NativeAdHelper::loadAd, AdConfig.getLoadAgainCD());
        }
    }

    public static void hideAd() {
        hideAd(true);
    }

    public static void hideOtherAd() {
        // Acts only in landscape, when config asks for it and a native ad is showing.
        if (NativeConfig.isNeedHideBanner() && NativeConfig.getIsShowing() && !AdUtils.isPortrait()) {
            FeedAdHelper4.goneAd();
            BannerAdHelper.goneAd();
        }
    }

    public static void showOtherAd() {
        // Does not check the showing flag; it is called after that flag has been cleared.
        if (NativeConfig.isNeedHideBanner() && !AdUtils.isPortrait()) {
            FeedAdHelper4.visibleAd();
            BannerAdHelper.visibleAd();
        }
    }

}
