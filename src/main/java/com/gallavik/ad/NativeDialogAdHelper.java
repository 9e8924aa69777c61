/*
 * Keeps one shared native ad that loads in the background and shows as a dialog over the game.
 * loadAd starts a load guarded by mAdLoading, and NativeDialogLoadListener clears that flag and
 * sets isLoaded on success. showAd checks the show rules and the cooldown, and retries while the
 * ad is not ready or the game activity is not in front. It then opens AdBaseActivity and, once
 * that activity is in front, adds a 320dp frame to it and shows the ad there. Closing the ad
 * destroys it and schedules the next load.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gallavik.Xlab;
import com.gallavik.backstage.jsondata.AdConfig;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.ui.AdBaseActivity;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.SizeUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 原生插屏广告
 */
public class NativeDialogAdHelper {
    private static final String TAG = "NativeDialogAdHelper.";

    /**
     * The one ad in use, replaced by each loadAd call that gets past its guard and set to null by
     * hideAd.
     */
    private static NativeAd mAd;

    /**
     * loadAd claims this with compareAndSet, so only one load runs at a time, and the load
     * listener clears it on every outcome.
     */
    static final AtomicBoolean mAdLoading = new AtomicBoolean();

    /**
     * Built once from the app context and handed to every load.
     */
    private static final ViewGroup mContainer = new FrameLayout(Xlab.getContext());

    /**
     * True only between a successful load and the ad being shown; isAdLoaded needs this and
     * mAd.isLoaded() together.
     */
    static final AtomicBoolean isLoaded = new AtomicBoolean();

    private static int mGravity, mHorizontalMargin, mVerticalMargin;
    private static boolean isNeedShow = false;

    public static int TYPE_SPOT = 0;
    public static int TYPE_TIMER = 1;
    /**
     * One counter shared by the three retry loops in showAd; reset to 0 when a limit is hit or the
     * activity checks pass.
     */
    private static int retryNum=0;

    public static boolean isAdLoaded() {
        if (mAd != null && mAd.isLoaded()&& isLoaded.get()) {
            return true;
        }
        return false;
    }

    public static void loadAd() {
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        // compareAndSet tests and claims the flag in one step, so a second call while a load is
        // running returns here.
        if (currentActivity == null || !mAdLoading.compareAndSet(false, true)) {
            LogUtils.d("Native dialog load.Loading or no activity,no need load");
            return;
        }
        LogUtils.d("Native dialog load.do");
        mAd = new NativeAd();
        mAd.loadAd(currentActivity, mContainer, AdUtils.getMoreId("native", 1), new NativeDialogLoadListener());
    }

    public static void showAd(int gravity, int horizontalMargin, int verticalMargin) {
        showAd(gravity, horizontalMargin, verticalMargin, TYPE_SPOT);
    }

    /**
     * TYPE_SPOT applies the saved cooldown and records the show time, and any other type skips
     * both.
     */
    public static void showAd(int gravity, int horizontalMargin, int verticalMargin, int type) {
        try {
            if (!AdUtils.canShowAd(TAG, "NativeAd")) {
                return;
            }
            long now = System.currentTimeMillis();
            if (type == TYPE_SPOT) {
                long nativeShowTime = SPUtils.getLong("NATIVE_SHOW_TIME", 0);
                // NTV_CD is stored in seconds; for example, 30 gives 30000 ms, so a show 20000 ms
                // after the last one returns here.
                long ntvCD = SPUtils.getInt("NTV_CD", AdConstants.getLocalNtvInterval()) * 1000L; // s 2 ms
                long interval = (now - nativeShowTime);
                if (interval < ntvCD) {
                    LogUtils.d("Native dialog show.Interval too short,umeng set cd is " + ntvCD + "ms,and now interval is " + interval + "ms");
                    return;
                }
            }
            if (!NativeDialogAdHelper.isAdLoaded()) {
                LogUtils.d("Native dialog show.Is unload,goto load");
                loadAd();
                // Up to 5 retries 500 ms apart give the load started above about 2.5 s to finish;
                // after that the counter resets and this call gives up.
                if(retryNum < 5 ) {
                    retryNum++;
                    ThreadUtils.runOnUiThreadDelayed(() -> showAd(gravity, horizontalMargin, verticalMargin, type), 500);
                } else {
                    retryNum = 0; // 重试用完，下次调用重新计数
                }
                return;
            }
            Activity currentActivity =
                    ActivityLifecycleTracker.getCurrentActivity();
            LogUtils.d("currentActivity=" + currentActivity);
            // Up to 50 retries, one second apart, wait for the game activity to come to the front.
            if (!AdUtils.isGameActivity()) {
                LogUtils.d("Native dialog show.currentActivity is null or not game activity." + retryNum);
                if(retryNum < 50) {
                    retryNum++;
                    ThreadUtils.runOnUiThreadDelayed(() -> showAd(gravity, horizontalMargin, verticalMargin, type), 1000);
                } else {
                    retryNum = 0;
                }
                return;
            }
            retryNum = 0;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(SizeUtils.dp2px(320.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
            //横向位置（LEFT/RIGHT 的位也在 START/END 里，两种写法都认）
            if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
                params.leftMargin = SizeUtils.dp2px(horizontalMargin);
            } else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                params.rightMargin = SizeUtils.dp2px(horizontalMargin);
            }
            //竖向位置
            if ((gravity & Gravity.TOP) == Gravity.TOP) {
                params.topMargin = SizeUtils.dp2px(verticalMargin);
            } else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                params.bottomMargin = SizeUtils.dp2px(verticalMargin);
            }
            params.gravity = gravity;
            // Shows only over the Unity activity; any other front activity ends the call here.
            if (!currentActivity.getClass().getName().equals(AppUtils.getUnityActivityName())) return;
            // The ad is hosted in AdBaseActivity, so the view is added there and not to the game.
            currentActivity.startActivity(new Intent(currentActivity, AdBaseActivity.class));

            // The 500 ms delay gives AdBaseActivity time to become the front activity before the
            // ad view is added.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity currentActivity2 =
                            ActivityLifecycleTracker.getCurrentActivity();
                    if (currentActivity2 != null){
                        LogUtils.d("currentActivity2="+currentActivity2);
                    }else {
                        LogUtils.d("currentActivity2 is null");
                        return;
                    }

                    // AdBaseActivity not in front yet: check again, as showAd would now find it
                    // in front and not the game activity
                    if (!currentActivity2.getClass().getName().equals("com.gallavik.ui.AdBaseActivity")) {
                        // Each recheck comes 600 ms later and counts against the same retryNum;
                        // once it reaches 50 the runnable returns without showing.
                        if (retryNum < 50) {
                            retryNum++;
                            ThreadUtils.runOnUiThreadDelayed(this, 600);
                        }
                        return;
                    }

                    LogUtils.d("Native dialog show ad");
                    // A fresh frame for each show, laid out with the gravity and margins set
                    // above.
                    FrameLayout drawView = new FrameLayout(currentActivity2);
                    currentActivity2.addContentView(drawView, params);
                    mAd.showAd(currentActivity2, drawView, new AdShowListener() {
                        @Override
                        public void onShown() {
                            LogUtils.d("Native dialog show. success");
                            // Clearing isLoaded marks this ad as used, so the next showAd starts a
                            // new load.
                            NativeDialogAdHelper.isLoaded.set(false);
                            if (type == TYPE_SPOT) {
                                SPUtils.put("NATIVE_SHOW_TIME", System.currentTimeMillis());
                            }
                        }

                        @Override
                        public void onClose() {
                            LogUtils.d("Native dialog show. close");
                            // hideAd destroys the ad and schedules the next load before the host
                            // activity is closed.
                            NativeDialogAdHelper.hideAd();
                            finishADActivity(currentActivity2);
                        }

                        @Override
                        public void onRewarded() {
                            LogUtils.d("Native dialog show. rewarded");
                        }

                        @Override
                        public void onError(final String e) {
                            LogUtils.e("Native dialog show. error,e=" + e);
                            finishADActivity(currentActivity2);
                        }
                    });
                }
            }, 500);


        } catch (Exception e) {
            // Any exception in the checks or the layout is logged, and the call ends without
            // showing.
            LogUtils.d("Show native dialog error,e=" + e);
        }
    }

    private static void finishADActivity(Activity currentActivity2) {
        // Compares by class name, so only the ad host activity is finished and never the game
        // activity.
        if (currentActivity2 != null && currentActivity2.getClass().getName().equals("com.gallavik.ui.AdBaseActivity")) {
            currentActivity2.finish();
        }
    }

    /**
     * Destroys the current ad, then starts a new load after AdConfig.getLoadAgainCD() on the UI
     * thread.
     */
    public static void hideAd() {
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }
        ThreadUtils.runOnUiThreadDelayed(() -> {
            NativeDialogAdHelper.loadAd();
        }, AdConfig.getLoadAgainCD());
    }
}
