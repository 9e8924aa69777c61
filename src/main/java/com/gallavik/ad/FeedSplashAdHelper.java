/*
 * Shows a feed ad as a splash screen, then sends the user to the activity named through
 * setGotoActivity. showAd first makes sure an ad is loaded: if it is not, it starts a load and
 * calls itself again each second, then gives up and navigates. Once an ad is loaded it starts
 * AdBaseActivity2, waits 500 ms, and checks that this activity is on top before placing the ad in
 * a full-size frame. The show callbacks then navigate onward. The state is all static and shared:
 * mAd, the mAdLoading and isLoaded flags that FeedSplashLoadListener sets, and one retryNum
 * counter used by both retry loops.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gallavik.Constants;
import com.gallavik.Xlab;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.internal.ActivityTracker;
import com.gallavik.ui.AdBaseActivity2;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class FeedSplashAdHelper {
    private static final String TAG = "FeedSplashAdHelper.";

    /**
     * Set by the compareAndSet in loadAd and cleared by FeedSplashLoadListener on success, error
     * or timeout, so a second load cannot start while one is in flight.
     */
    static final AtomicBoolean mAdLoading = new AtomicBoolean();
    private static FeedAd mAd;
    private static final ViewGroup mContainer = new FrameLayout(Xlab.getContext());

    /**
     * Set true by the load listener and cleared in onShown, so isAdLoaded turns false once the ad
     * has been shown.
     */
    static final AtomicBoolean isLoaded = new AtomicBoolean();
    private static String activityName;
    /**
     * Delay in seconds between onShown and opening the game; 3 gives a 3000 ms delay in
     * gotoActivity.
     */
    private static int endTime = 3;

    public static int TYPE_SPOT = 0;
    public static int TYPE_TIMER = 1;
    private static int retryNum = 0;

    public static void setGotoActivity(String activityName) {
        FeedSplashAdHelper.activityName = activityName;
    }

    /**
     * The current activity is read when gotoGame runs, so with isTimer it is the activity on top 3
     * s later, not the one on top when the call was scheduled. Exceptions are logged and
     * swallowed.
     */
    static void gotoActivity(boolean isTimer) {
        LogUtils.d(TAG + "gotoActivity " + isTimer);
        try {
            if(isTimer) {
                ThreadUtils.runOnUiThreadDelayed(() -> ActivityTracker.gotoGame(ActivityLifecycleTracker.getCurrentActivity(), activityName), endTime * 1000L);
            }else {
                ActivityTracker.gotoGame(ActivityLifecycleTracker.getCurrentActivity(), activityName);
            }
        }catch (Exception e){
            LogUtils.d(TAG + "gotoActivity error,e=" + e);
        }
    }

    public static boolean isAdLoaded() {
        // All three must hold: an ad object exists, FeedAd reports it loaded, and the listener's
        // flag has not been used up by an earlier show.
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    public static void loadAd() {
        // Checking and setting in one atomic step keeps two concurrent calls from both starting a
        // load.
        if (!mAdLoading.compareAndSet(false, true)) {
            LogUtils.d(TAG + "load.Loading,no need load");
            return;
        }
        LogUtils.d(TAG + "load.do");
        mAd = new FeedAd();
        mAd.loadAd(new FeedSplashLoadListener());
    }

    public static void showAd(int align, int x, int y) {
        // Only this overload applies the AdUtils.canShowAd gate; calling the four-argument
        // overload directly skips it.
        if (!AdUtils.canShowAd(TAG, "FeedSplashAd")) return;
        showAd(align, x, y, TYPE_SPOT);
    }

    public static void showAd(int align, int x, int y, int type) {
        if (Constants.PREF_CAN_SHOW_AD) {
            if (mAd == null) {
                mAd = new FeedAd();
            }
            // The type is set statically on FeedAd before every show attempt, including the
            // retries.
            FeedAd.setType(FeedAd.TYPE_FEED_SPECIAL_SPLASH);
            if (!isAdLoaded()) {
                LogUtils.d(TAG + "Is unload,goto load " + retryNum);
                loadAd();
                // Trace: unloaded calls with retryNum 0 to 4 each schedule another attempt 1 s
                // later. The sixth unloaded call finds retryNum at 5, resets it and opens the
                // game, so the wait is about 5 s at most.
                if(retryNum < 5) {
                    retryNum++;
                    ThreadUtils.runOnUiThreadDelayed(()->showAd(align,x,y,type),1000L);
                }else {
                    retryNum = 0;
                    gotoActivity(false);
                }
                return;
            }
            // The retry counter is static: it is reset here and when the retries run out, so each
            // later call starts from zero.
            retryNum = 0;
            Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
            if(currentActivity == null){
                LogUtils.d(TAG + "currentActivity is null activity");
                gotoActivity(false);
                return;
            }
            // The delayed runnable captures these params for the frame it adds to AdBaseActivity2.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.TOP;
            Intent intent = new Intent(currentActivity, AdBaseActivity2.class);
            currentActivity.startActivity(intent);
            // wait for AdBaseActivity2 to come to the front before attaching the ad
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    Activity currentActivity2 = ActivityLifecycleTracker.getCurrentActivity();
                    if (currentActivity2 != null) {
                        LogUtils.d(TAG + "currentActivity2=" + currentActivity2);
                        // If another activity is still on top, this check runs again after 600 ms
                        // (3 × 200), up to five times without starting AdBaseActivity2 again; then
                        // the game activity is opened directly.
                        if (currentActivity2.getClass().getName().equals("com.gallavik.ui.AdBaseActivity2")){
                            LogUtils.d(TAG + "show ad,and " + Constants.PREF_CAN_SHOW_AD);
                            FrameLayout frameLayout2 = new FrameLayout(currentActivity2);
                            // addContentView places the new frame over the activity's existing
                            // content, and the ad is drawn into that frame.
                            currentActivity2.addContentView(frameLayout2, params);
                            mAd.showAd(currentActivity2, frameLayout2, new AdShowListener() {
                                @Override
                                public void onShown() {
                                    LogUtils.d(TAG + "onShown");
                                    isLoaded.set(false);
                                    gotoActivity(true);
                                }

                                @Override
                                public void onClose() {
                                    LogUtils.d(TAG + "onClose");
                                    gotoActivity(false);
                                    hideAd();
                                }

                                @Override
                                public void onRewarded() {
                                    LogUtils.d(TAG + "onRewarded");
                                }

                                @Override
                                public void onError(String e) {
                                    LogUtils.e(TAG + "onError" + e);
                                    gotoActivity(false);
                                }
                            });
                        }else if (retryNum < 5) {
                            retryNum++;
                            // Reposts this same runnable. retryNum was reset to zero before
                            // AdBaseActivity2 was started, so this loop gets its own five
                            // attempts.
                            ThreadUtils.runOnUiThreadDelayed(this, 3 * 200L);
                        }else {
                            retryNum = 0;
                            gotoActivity(false);
                        }
                    } else {
                        LogUtils.d(TAG + "currentActivity2 is null");
                        gotoActivity(false);
                    }
                }
            }, 500L);
        }else {
            LogUtils.d(TAG + "Ym switch is close,can not show");
            gotoActivity(false);
        }
    }

    /**
     * Finishes the activity only when its fully qualified class name is AdBaseActivity2.
     */
    private static void finishADActivity(Activity activity) {
        if (activity != null && activity.getClass().getName().equals("com.gallavik.ui.AdBaseActivity2")) {
            activity.finish();
        }
    }

    /**
     * After this, mAd is null. The next showAd creates a fresh, unloaded FeedAd and so takes the
     * load path.
     */
    public static void hideAd() {
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }
    }
}
