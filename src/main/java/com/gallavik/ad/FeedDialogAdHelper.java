/*
 * Loads a feed ad and shows it as a dialog over the game by starting AdBaseActivity and adding the
 * ad to a new FrameLayout inside it. Each load is guarded by mAdLoading, picks an ad unit id and
 * passes a FeedDialogLoadListener, which clears the guard and may call showAd again once the ad is
 * ready. showAd runs a chain of checks before showing: the show gate, the spot cooldown, whether
 * an ad is already showing, whether one is loaded, and whether the game activity is in front. The
 * show callbacks keep isShowing, isLoaded and the cooldown time up to date, and hideAd destroys
 * the ad and schedules a new load.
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
import com.gallavik.backstage.jsondata.AdConfig;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.ui.AdBaseActivity;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.SizeUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class FeedDialogAdHelper {

    private static final String TAG = "FeedDialogAdHelper.";

    /**
     * The one ad instance shared by load, show and hide; every load replaces it and hideAd sets it
     * to null, after which isAdLoaded reports false.
     */
    private static FeedAd mAd;

    /**
     * Set from the start of a load until the listener's onLoaded, onError or onTimeout clears it;
     * both loadAd variants return at once while it is set, so only one load runs at a time.
     */
    static final AtomicBoolean mAdLoading = new AtomicBoolean();
    /**
     * Reused for every load; a view can have only one parent, so it is detached before each new
     * load.
     */
    private static final ViewGroup mContainer = new FrameLayout(Xlab.getContext());
    /**
     * Set by the listener when a load succeeds and cleared in onShown, so an ad that was already
     * shown is not counted as loaded again.
     */
    static final AtomicBoolean isLoaded = new AtomicBoolean();
    /**
     * Spot shows must wait out the NTV_CD cooldown and record their show time; refresh shows may
     * replace an ad that is showing; timer shows do neither.
     */
    public static int TYPE_SPOT = 0;
    public static int TYPE_TIMER = 1;
    public static int TYPE_REFRESH = 2;
    /**
     * Set in onShown and cleared in onClose and onError; onRewarded leaves it as it is.
     */
    public static boolean insertIsShowing = false;

    /**
     * Flips on each call of the seven-argument loadAd to alternate between FEED_1 and FEED_2,
     * before the later checks there can override the choice.
     */
    private static boolean isFeed1 = true;
    /**
     * While true, showAd returns early unless the type is TYPE_REFRESH.
     */
    private static boolean isShowing = false;
    /**
     * Set from gravity on each showAd; it selects the fixed special layout in place of the
     * gravity-based one.
     */
    private static boolean isSpecialGame = false;
    private static boolean isFirstStartRefresh = true;
    /**
     * Caps the one-second retries while the game activity is not in front at 50, roughly 50
     * seconds in total; reset once a show finds the game activity in front.
     */
    private static int retryNum = 0;

    public static void loadAd() {
        // Background preload: nothing is shown when it finishes.
        loadAd(false, false);
    }

    /**
     * Picks FEED_1, or AdConstants.getFEED_1() when us_status is false, and always FEED_2 when
     * needUseLastId is set. The listener gets -1 for gravity, margins and type and "0" for paras,
     * so a needShow show from here skips the cooldown; gravity -1 has every bit set, so it passes
     * both the LEFT and the TOP mask tests.
     */
    public static void loadAd(boolean needShow, boolean needUseLastId) {
        if (!mAdLoading.compareAndSet(false, true)) {
            LogUtils.d(TAG + "load.Loading,no need load");
            return;
        }
        LogUtils.d(TAG + "load.do");
        ActivityLifecycleTracker.addFlag("FeedDialogLoadAd");
        ViewGroup parent = (ViewGroup) mContainer.getParent();
        if (parent != null) {
            parent.removeView(mContainer);
        }
        FeedDialogLoadListener listener = new FeedDialogLoadListener(needShow, -1, -1, -1, -1, "0", needUseLastId);
        String unitId = Constants.FEED_1;
        if (!AdConstants.us_status) {
            unitId = AdConstants.getFEED_1();
        }
        if (needUseLastId) {
            unitId = Constants.FEED_2;
        }
        mAd = new FeedAd(unitId);
        FeedAd.setType(FeedAd.TYPE_FEED_INTERSTITIAL_AD);
        // The interstitial helper's current ad is passed only when UnityActivityHelper reports no
        // activity; otherwise null is passed.
        mAd.load(Xlab.getContext(), AdUtils.AD_SIZE_HALF, mContainer, UnityActivityHelper.isActivityEmpty() ? FeedInterstitialAdHelper.getAd() : null, listener);
    }

    public static boolean isAdLoaded() {
        // All three must hold; isLoaded is false after a show even while mAd still reports that it
        // is loaded.
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    public static void showAd(int gravity, int horizontalMargin, int verticalMargin) {
        showAd(gravity, horizontalMargin, verticalMargin, TYPE_SPOT, "0");
    }

    public static void showAd(int gravity, int horizontalMargin, int verticalMargin, int type) {
        showAd(gravity, horizontalMargin, verticalMargin, type, "0");
    }

    /**
     * Every show request goes through here. If no ad is loaded, a load starts, and its listener
     * calls showAd again on success only when AdConfig.getIsMustShow() is true.
     */
    public static void showAd(int gravity, int horizontalMargin, int verticalMargin, int type, String paras) {
        LogUtils.d(TAG + "show." + "gravity=" + gravity + ",horizontalMargin=" + horizontalMargin + ",verticalMargin=" + verticalMargin + ",type=" + type + ",paras=" + paras);
        if (!AdUtils.canShowAd(TAG, "FeedDialogAd")) {
            return;
        }
        long nowTime = System.currentTimeMillis();
        // gravity 101 marks a special layout selected through paras
        if (gravity == 101 && paras.contains("Special")) {
            FeedAdHelper3.showAd(gravity, horizontalMargin, verticalMargin, type, paras);
            return;
        }
        if (type == TYPE_SPOT) {
            // A missing FEED_SHOW_TIME reads as 0, so the first spot show always passes. Example:
            // NTV_CD of 30 gives 30000 ms; a call 12000 ms after the last show returns here.
            long feedShowTime = SPUtils.getLong("FEED_SHOW_TIME", 0);
            int ntv_cd = SPUtils.getInt("NTV_CD", AdConstants.getLocalNtvInterval());
            long ntvInterval = ntv_cd * 1000L;
            long intervalTime = nowTime - feedShowTime;
            if (intervalTime < ntvInterval) {
                LogUtils.d(TAG + "show." + "Interval too short,umeng set cd is " + ntvInterval + "ms,and now interval is " + intervalTime + "ms");
                return;
            }
        }
        // A new FeedAd has not loaded, so isAdLoaded fails below and a load starts.
        if (null == mAd) {
            mAd = new FeedAd();
        }
        // 100 and 101 are markers, not Gravity flags. A 101 request without "Special" in paras
        // reaches this point and leaves the FeedAd type unchanged.
        if (gravity == 100) {
            LogUtils.d(TAG + "load.special");
            isSpecialGame = true;
            FeedAd.setType(FeedAd.TYPE_FEED_SPECIAL_AD_PLAN_A);
        } else if (gravity == 101) {
            LogUtils.d(TAG + "load.ym special");
            isSpecialGame = true;
        } else {
            LogUtils.d(TAG + "load.normal");
            isSpecialGame = false;
            FeedAd.setType(FeedAd.TYPE_FEED_INTERSTITIAL_AD);
        }
        // A refresh request destroys the showing ad, closes the AdBaseActivity that held it and
        // carries on, which then falls into the load path because mAd is now null.
        if (isShowing) {
            if (type == TYPE_REFRESH) {
                LogUtils.d(TAG + "show.refresh");
                hideAd();
                // Only finishes the current activity if it is AdBaseActivity.
                finishADActivity(ActivityLifecycleTracker.getCurrentActivity());
            } else {
                LogUtils.d(TAG + "show." + "showing");
                return;
            }
        }
        if (!isAdLoaded()) {
            LogUtils.d(TAG + "show." + "Is unload,goto load");
            if (AdConfig.getIsMustShow()) {
                loadAd(true, false, gravity, horizontalMargin, verticalMargin, type, paras);
            } else {
                loadAd(false, false, gravity, horizontalMargin, verticalMargin, type, paras);
            }
            return;
        }
        FrameLayout.LayoutParams layoutParams;
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        // Each retry runs the whole method again with the same arguments, including the cooldown
        // and loaded checks; once the cap is reached the request is dropped.
        if (!AdUtils.isGameActivity()) {
            LogUtils.d(TAG + "show.currentActivity is null or not game activity");
            if (retryNum < 50) {
                retryNum++;
                ThreadUtils.runOnUiThreadDelayed(() -> showAd(gravity, horizontalMargin, verticalMargin, type, paras), 1000L);
            }
            return;
        }
        retryNum = 0;
        if (isSpecialGame) {
            LogUtils.d(TAG + "show." + "GRAVITY_SPECIAL");
            // The special layout ignores gravity and margins: 220 dp high, 20 dp side margins, 240
            // dp from the top.
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, SizeUtils.dp2px(220));
            layoutParams.leftMargin = SizeUtils.dp2px(20);
            layoutParams.rightMargin = SizeUtils.dp2px(20);
            layoutParams.topMargin = SizeUtils.dp2px(240);
            layoutParams.gravity = Gravity.TOP;
        } else {
            LogUtils.d(TAG + "show.Normal");
            // The normal layout is 320 dp wide. Margins apply only on the sides that gravity
            // names, with LEFT taking priority over RIGHT and TOP over BOTTOM.
            layoutParams = new FrameLayout.LayoutParams(SizeUtils.dp2px(320), FrameLayout.LayoutParams.WRAP_CONTENT);
            // START and END hold the bits of LEFT and RIGHT, so masking with LEFT and RIGHT
            // matches both the plain and the relative constants.
            if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
                layoutParams.leftMargin = SizeUtils.dp2px(horizontalMargin);
            } else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                layoutParams.rightMargin = SizeUtils.dp2px(horizontalMargin);
            }
            // Example: BOTTOM|CENTER_HORIZONTAL with margins 10 and 30 fails both horizontal masks
            // and the TOP mask, so only bottomMargin gets 30 dp.
            if ((gravity & Gravity.TOP) == Gravity.TOP) {
                layoutParams.topMargin = SizeUtils.dp2px(verticalMargin);
            } else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                layoutParams.bottomMargin = SizeUtils.dp2px(verticalMargin);
            }
            layoutParams.gravity = gravity;
        }

        // If the class name does not match, nothing is launched and no retry is scheduled.
        if (!currentActivity.getClass().getName().equals(AppUtils.getUnityActivityName())) {
            LogUtils.d(TAG + "show ad,is not game activity");
            return;
        }
        // The ad is placed in AdBaseActivity, not in the game; the check 50 ms later waits for
        // that activity to come to the front.
        currentActivity.startActivity(new Intent(currentActivity, AdBaseActivity.class));
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity currentActivity2 = ActivityLifecycleTracker.getCurrentActivity();
                if (currentActivity2 != null) {
                    LogUtils.d(TAG + "currentActivity2=" + currentActivity2);
                    if (currentActivity2.getClass().getName().equals("com.gallavik.ui.AdBaseActivity")) {
                        LogUtils.d(TAG + "show ad,and " + Constants.PREF_CAN_SHOW_AD);
                        FrameLayout frameLayout = new FrameLayout(currentActivity2);
                        // Uses the layout built above, captured by this runnable.
                        currentActivity2.addContentView(frameLayout, layoutParams);
                        mAd.showAd(currentActivity2, frameLayout, new AdShowListener() {
                            @Override
                            public void onShown() {
                                LogUtils.d(TAG + "show.onShown");
                                // Clearing isLoaded makes the next showAd load a fresh ad. Only
                                // spot shows record the time, so timer and refresh shows do not
                                // restart the cooldown.
                                isLoaded.set(false);
                                isShowing = true;
                                insertIsShowing = true;
                                if (type == TYPE_SPOT) {
                                    SPUtils.put("FEED_SHOW_TIME", System.currentTimeMillis());
                                }
                                FeedAdHelper5.hideOtherAd();
                            }

                            @Override
                            public void onClose() {
                                LogUtils.d(TAG + "show.onClose");
                                isShowing = false;
                                insertIsShowing = false;
                                // hideAd destroys the ad and schedules the next load. The activity
                                // finished here is the one captured when the show began.
                                hideAd();
                                FeedAdHelper5.showOtherAd();
                                finishADActivity(currentActivity2);
                            }

                            @Override
                            public void onRewarded() {
                                LogUtils.d("Feed dialog show.onRewarded");
                                // isShowing stays true here, so later non-refresh show requests
                                // keep returning early.
                                isShowing = true;
                                finishADActivity(currentActivity2);
                            }

                            @Override
                            public void onError(final String e) {
                                LogUtils.d(TAG + "show.onRewarded");
                                // mAd is neither destroyed nor reloaded here; only the flags are
                                // reset and the activity is closed.
                                isShowing = false;
                                insertIsShowing = false;
                                finishADActivity(currentActivity2);
                            }
                        });
                    } else if (retryNum < 50) {
                        // If AdBaseActivity is not current yet, this check runs again after 600 ms,
                        // under the same cap as the waits for the game activity; showAd is not
                        // called again, as it would find AdBaseActivity in front and not the game.
                        retryNum++;
                        ThreadUtils.runOnUiThreadDelayed(this, 600);
                    }
                } else {
                    // The check stops here without retrying.
                    LogUtils.d(TAG + "currentActivity2 is null");
                }
            }
        }, 50);
    }

    /**
     * Compares by class name and ignores null, so callers can pass whatever activity is current.
     */
    private static void finishADActivity(Activity currentActivity) {
        if (currentActivity != null) {
            if (currentActivity.getClass().getName().equals("com.gallavik.ui.AdBaseActivity")) {
                currentActivity.finish();
            }
        }
    }

    /**
     * Every call schedules a load after getLoadAgainCD; if a load is already running when it
     * fires, the mAdLoading guard makes it do nothing.
     */
    public static void hideAd() {
        LogUtils.d(TAG + "hideAd");
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }
        isShowing = false;
        ThreadUtils.runOnUiThreadDelayed(() -> loadAd(), AdConfig.getLoadAgainCD());
    }

    /**
     * Called from showAd; the listener keeps the show arguments so that a successful load can call
     * showAd with them.
     */
    public static void loadAd(boolean needShow, boolean needUseLastId, int gravity, int horizontalMargin, int verticalMargin, int type, String paras) {
        if (!mAdLoading.compareAndSet(false, true)) {
            LogUtils.d(TAG + "load.Loading,no need load");
            return;
        }
        LogUtils.d(TAG + "load.do");
        ActivityLifecycleTracker.addFlag("FeedDialogLoadAd");
        ViewGroup parent = (ViewGroup) mContainer.getParent();
        if (parent != null) {
            parent.removeView(mContainer);
        }
        FeedDialogLoadListener listener = new FeedDialogLoadListener(needShow, gravity, horizontalMargin, verticalMargin, type, paras, needUseLastId);
        String unitId;
        if (isFeed1) {
            unitId = Constants.FEED_1;
            isFeed1 = false;
        } else {
            unitId = Constants.FEED_2;
            isFeed1 = true;
        }
        // Any value other than 1 forces FEED_2, whichever id the alternation picked.
        if (AdConfig.getNtvSwitch() != 1)
            unitId = Constants.FEED_2;
        if (needUseLastId) {
            unitId = Constants.FEED_2;
        }
        // The gravity markers override everything above. Example: gravity 100, openIdType 2,
        // us_status true gives feedPlacementId FEED_1 and unit FEED_openid2; with us_status false
        // the unit becomes getFEED_1().
        if (gravity == 100) {
            unitId = Constants.FEED_1;
            Constants.feedPlacementId = unitId;
            if (Constants.openIdType == 1) {
                unitId = Constants.FEED_openid;
            } else if (Constants.openIdType == 2) {
                unitId = Constants.FEED_openid2;
            }
            if (!AdConstants.us_status) {
                unitId = AdConstants.getFEED_1();
            }
        } else if (gravity == 101) {
            unitId = Constants.FEED_2;
            Constants.feedPlacementId = unitId;
            if (Constants.openIdType == 1) {
                unitId = Constants.FEED_openid;
            } else if (Constants.openIdType == 2) {
                unitId = Constants.FEED_openid2;
            }
            if (!AdConstants.us_status) {
                unitId = AdConstants.getFEED_1();
            }
        }
        mAd = new FeedAd(unitId);
        // Loads always use the interstitial type; showAd sets the type again on each call before
        // showing.
        FeedAd.setType(FeedAd.TYPE_FEED_INTERSTITIAL_AD);
        mAd.load(Xlab.getContext(), AdUtils.AD_SIZE_HALF, mContainer, UnityActivityHelper.isActivityEmpty() ? FeedInterstitialAdHelper.getAd() : null, listener);
    }
}
