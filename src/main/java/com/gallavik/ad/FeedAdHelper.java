/*
 * Shows a feed ad in one shared FrameLayout attached to the current activity's content view, with
 * all state kept in static fields. loadAd builds a FeedAd whose FeedAdHelperLoadListener clears
 * mAdLoading, marks the ad loaded and may call showAd or tryLoadAgain back. showAd passes rule,
 * shared-flag, cooldown, alternation, activity and loaded-state checks before placing the
 * container and showing. Closing the ad calls hideAd, which destroys the ad, detaches the
 * container and schedules the next preload.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gallavik.Constants;
import com.gallavik.Xlab;
import com.gallavik.XlabHelper;
import com.gallavik.backstage.jsondata.AdConfig;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.SizeUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class FeedAdHelper {
    private static final String TAG = "FeedAdHelper.";

    /**
     * Claimed by compareAndSet in loadAd and cleared here only through FeedAdHelperLoadListener
     * callbacks, so one load request is in flight at a time.
     */
    static final AtomicBoolean mAdLoading = new AtomicBoolean();
    private static FeedAd mAd;
    /**
     * Both the load target and the view attached by addContentView, so it is detached from any old
     * parent before each attach.
     */
    private static final ViewGroup mContainer = new FrameLayout(Xlab.getContext());
    /**
     * Set true by the load listener on success and false in onShown, so one loaded ad counts as
     * loaded for one show only.
     */
    static final AtomicBoolean isLoaded = new AtomicBoolean();

    public static boolean isNeedTryLoadAgain = true;
    /**
     * tryMaxLoadNum and tryLoadCD are overwritten from AdConfig on every tryLoadAgain call;
     * tryLoadNum counts retries since the last successful load, when the listener resets it to 0.
     */
    public static int tryMaxLoadNum = 1;
    private static int tryLoadCD = 3;
    static int tryLoadNum = 0;

    public static int showMaxLoadNum = 1;
    private static int showLoadNum = 0;

    public static int TYPE_SPOT = 0;
    public static int TYPE_TIMER = 1;
    public static int TYPE_REFRESH = 2;

    /**
     * Shared with FeedAdHelper2: either helper sets it when its ad is shown and clears it on
     * close, reward, error or hide, and both showAd methods return while it is true.
     */
    public static boolean insertIsShowing = false;

    /**
     * Alternates normal shows that pass the earlier checks with FeedAdHelper2: when true this
     * helper shows and sets it false, when false the call goes to FeedAdHelper2 and it is set
     * true, so three such calls go to this helper, FeedAdHelper2, then this helper again.
     */
    private static boolean isFeed1 = true;
    private static boolean isShowing = false;
    private static boolean isSpecialGame = false;
    private static boolean isFirstStartRefresh = true;
    private static int retryNum = 0;

    public static void loadAd() {
        loadAd(false, false);
    }

    public static void loadAd(boolean needShow, boolean needUseLastId, final int gravity, final int horizontalMargin, final int verticalMargin, final int type, final String paras) {
        loadAd(needShow, needUseLastId, gravity, horizontalMargin, verticalMargin, type, paras, false);
    }

    /**
     * 加载
     *
     * @param needShow      加载完成后是否需要展示
     * @param needUseLastId 是否需要使用上一个广告id加载
     * @param gravity       配置居上居下
     * @param type          配置广告类型
     * @param isTry         是否是重复加载
     */
    public static void loadAd(boolean needShow, boolean needUseLastId, final int gravity, final int horizontalMargin, final int verticalMargin, final int type, String paras, boolean isTry) {
        // Checking and claiming in one atomic step means a second call while a load is pending
        // returns here, and its show parameters are dropped.
        if (!mAdLoading.compareAndSet(false, true)) {
            LogUtils.d(TAG + "load.Loading,no need load");
            return;
        }
        LogUtils.d(TAG + "load.do.needUseLastId=" + needUseLastId);
        // 第一次用 FEED_1，失败后用另一个 id（FEED_2）再试
        mAd = new FeedAd(needUseLastId ? Constants.FEED_2 : Constants.FEED_1);
        XlabHelper.onEventCustom("AD_FEED_LOAD");
        // The listener carries the show parameters so a load started from showAd can show on
        // success, and needUseLastId so a failure knows which id was just tried.
        mAd.load(Xlab.getContext(), AdUtils.AD_SIZE_HALF, mContainer, null, new FeedAdHelperLoadListener(needShow, gravity, horizontalMargin, verticalMargin, type, paras, isTry, needUseLastId));
    }

    public static void loadAd(boolean needShow, boolean needUseLastId) {
        loadAd(needShow, needUseLastId, -1, -1, -1, -1, "0", false);
    }

    /**
     * Called by the load listener after an error or timeout; at most tryMaxLoadNum retries run
     * until a success resets tryLoadNum. A FEED_1 failure schedules a reload with FEED_2 after
     * tryLoadCD, and a FEED_2 failure hands over to HalfInterstitialAdHelper instead. With
     * tryMaxLoadNum 1: FEED_1 fails, tryLoadNum becomes 1 and FEED_2 is tried; if that fails too,
     * 1 < 1 is false and nothing more happens.
     */
    static void tryLoadAgain(boolean isNeedTry, final boolean needShow, final boolean needUseLastId) {
        tryMaxLoadNum = AdConfig.getTryMaxLoad();
        tryLoadCD = AdConfig.getTryLoadCD();
        if (isNeedTry && tryLoadNum < tryMaxLoadNum) {
            tryLoadNum++;
            if (!needUseLastId) {
                LogUtils.e(TAG + "load error.use last id try load " + tryLoadNum);
                ThreadUtils.runOnUiThreadDelayed(() -> loadAd(needShow, true), tryLoadCD);
            } else {
                //如果id 为上一个Id，说明已经失败过一次，那么就做下一次尝试，出现半插屏
                LogUtils.e(TAG + "load error.use half interstitial id try load " + tryLoadNum);
                ThreadUtils.runOnUiThreadDelayed(() -> HalfInterstitialAdHelper.showAd(false), 10);
            }
        }
    }

    public static boolean isAdLoaded() {
        // All three must hold, and onShown clears isLoaded, so an ad that has already been shown
        // is not reported as loaded again.
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    public static void showAd(final int gravity, final int horizontalMargin, final int verticalMargin) {
        showAd(gravity, horizontalMargin, verticalMargin, TYPE_SPOT, "0");
    }

    public static void showAd(final int gravity, final int horizontalMargin, final int verticalMargin, final int type) {
        showAd(gravity, horizontalMargin, verticalMargin, type, "0");
    }

    /**
     * 展示
     *
     * @param gravity 居上居下
     * @param type    广告类型
     */
    public static void showAd(final int gravity, final int horizontalMargin, final int verticalMargin, final int type, final String paras) {
        showAd(gravity, horizontalMargin, verticalMargin, type, paras, false);
    }

    /**
     * 展示
     *
     * @param gravity 居上居下
     * @param type    广告类型
     * @param isTry   是否是再次尝试展示
     */
    public static void showAd(final int gravity, final int horizontalMargin, final int verticalMargin, final int type, final String paras, boolean isTry) {
        if (!isTry) {
            showLoadNum = 0;
        }

        // gravity 101 且参数含 "Special" 时交给 FeedAdHelper3
        if (gravity == 101 && paras.contains("Special")) {
            LogUtils.d(TAG + "goto FeedAdHelper3");
            // This hand-off happens before the rule, insertIsShowing and cooldown checks below,
            // none of which run on this path, and isFeed1 is left unchanged.
            FeedAdHelper3.showAd(gravity, horizontalMargin, verticalMargin, type, paras);
            return;
        }

        LogUtils.d(TAG + "show.gravity=" + gravity
                + ",horizontalMargin=" + horizontalMargin
                + ",verticalMargin=" + verticalMargin
                + ",type=" + type
                + ",paras=" + paras);

        //规则校验
        if (!AdUtils.canShowAd(TAG, "FeedAd")) {
            XlabHelper.onEventCustom("AD_FEED_SHOW_FAIL", "AD_PARA_MSG", "noMatch");
            return;
        }

        long nowTimeMillis = System.currentTimeMillis();
        if (insertIsShowing) {
            LogUtils.d(TAG + "other insert is showing,return");
            return;
        }

        // The cooldown applies to spot shows only: the gap since FEED_SHOW_TIME, which
        // FeedAdHelper2 also reads and writes, must reach NTV_CD seconds, converted to
        // milliseconds in long arithmetic. E.g. NTV_CD 30 and the last show 12000 ms ago: 12000 <
        // 30000, so the call reports noMatch and returns.
        if (type == TYPE_SPOT) {
            long lastSpotShowTime = SPUtils.getLong("FEED_SHOW_TIME", 0);
            long intervalTime = SPUtils.getInt("NTV_CD", AdConstants.getLocalNtvInterval()) * 1000L;
            long showInterval = nowTimeMillis - lastSpotShowTime;
            if (showInterval < intervalTime) {
                LogUtils.d(TAG + "show.Interval too short,umeng set cd is "
                        + intervalTime + "ms,and now interval is "
                        + showInterval + "ms");
                XlabHelper.onEventCustom("AD_FEED_SHOW_FAIL", "AD_PARA_MSG", "noMatch");
                return;
            }
        }

        if (mAd == null) {
            mAd = new FeedAd();
        }

        // 100: special, 101: ym special, 其他为普通布局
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

        if (!isSpecialGame) {
            if (!isFeed1) {
                LogUtils.d(TAG + "show.Use feed 2");
                isFeed1 = true;
                FeedAdHelper2.showAd(gravity, horizontalMargin, verticalMargin, type);
                return;
            }

            LogUtils.d(TAG + "show.Use feed 1");
            isFeed1 = false;
        }

        // A refresh goes through hideAd, which nulls mAd and schedules a reload, so the isAdLoaded
        // check below then finds no ad and starts a load instead of showing.
        if (isShowing) {
            if (type == TYPE_REFRESH) {
                LogUtils.d(TAG + "show.refresh");
                hideAd();
            } else {
                LogUtils.d(TAG + "show.showing");
                return;
            }
        }

        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null) {
            LogUtils.d(TAG + "load.currentActivity is null,return");
            return;
        }

        //判断当前界面是不是游戏界面
        if (!AdUtils.isGameActivity()) {
            LogUtils.d(TAG + "load.currentActivity is not game activity,wait ad.\ngame activity is" + AppUtils.getUnityActivityName() + "\ncurrentActivity is " + currentActivity);
            return;
        }

        // A load starts either way; needShow is true only when AdConfig requires a show and fewer
        // than showMaxLoadNum show-driven loads have started, so only then does the listener show
        // the ad on success.
        if (!isAdLoaded()) {
            if (AdConfig.getIsMustShow() && showLoadNum < showMaxLoadNum) {
                showLoadNum++;
                LogUtils.d(TAG + "show.Is unload,goto load");
                loadAd(true, false, gravity, horizontalMargin, verticalMargin, type, paras);
            } else {
                LogUtils.d(TAG + "show.Is unload,return");
                loadAd(false, false, gravity, horizontalMargin, verticalMargin, type, paras);
            }
            return;
        }

        showLoadNum = 0;
        FrameLayout.LayoutParams params;
        // The special layout ignores gravity and margins: wrap-content width, 220dp height, 20dp
        // side margins and 240dp from the top.
        if (isSpecialGame) {
            LogUtils.d(TAG + "show.GRAVITY_SPECIAL");
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    SizeUtils.dp2px(220));
            params.leftMargin = SizeUtils.dp2px(20);
            params.rightMargin = SizeUtils.dp2px(20);
            params.topMargin = SizeUtils.dp2px(240);
            params.gravity = Gravity.TOP;
        } else {
            LogUtils.d(TAG + "show.Normal");
            params = new FrameLayout.LayoutParams(SizeUtils.dp2px(320),
                    FrameLayout.LayoutParams.WRAP_CONTENT);

            // START and END include the LEFT and RIGHT bits, so masking with LEFT or RIGHT matches
            // both plain and relative gravity. Only the matching side gets the margin.
            if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
                params.leftMargin = SizeUtils.dp2px(horizontalMargin);
            } else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                params.rightMargin = SizeUtils.dp2px(horizontalMargin);
            }

            if ((gravity & Gravity.TOP) == Gravity.TOP) {
                params.topMargin = SizeUtils.dp2px(verticalMargin);
            } else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                params.bottomMargin = SizeUtils.dp2px(verticalMargin);
            }

            // Gravity.CENTER contains none of the four side patterns in full, so it gets no margin
            // at all; the gravity value itself is passed to FrameLayout unchanged.
            params.gravity = gravity;
        }

        // A view that already has a parent cannot be added again, which Android reports with an
        // IllegalStateException, so the container is first detached from the previous activity or
        // position.
        if (mContainer.getParent() != null) {
            LogUtils.d(TAG + "show ad,clean Container parent child");

            ViewGroup parent = (ViewGroup) mContainer.getParent();
            parent.removeView(mContainer);
        }
        currentActivity.addContentView(mContainer, params);

        LogUtils.d(TAG + "show ad,and " + Constants.PREF_CAN_SHOW_AD);
        XlabHelper.onEventCustom("AD_FEED_SHOW");

        mAd.showAd(currentActivity, mContainer, new AdShowListener() {
            @Override
            public void onShown() {
                LogUtils.d(TAG + "show.onShown");
                // Consumes the loaded flag, marks this helper and the shared flag as showing, and
                // hides FeedAdHelper5's ad while this one is up.
                isLoaded.set(false);
                isShowing = true;
                insertIsShowing = true;
                XlabHelper.onEventCustom("AD_FEED_SHOW_SUCCESS");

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
                hideAd();

                FeedAdHelper5.showOtherAd();
            }

            @Override
            public void onRewarded() {
                LogUtils.d(TAG + "show.onRewarded");
                isShowing = false;
                insertIsShowing = false;
            }

            @Override
            public void onError(String error) {
                LogUtils.e(TAG + "show.onError" + error);
                isShowing = false;
                insertIsShowing = false;
                XlabHelper.onEventCustom("AD_FEED_SHOW_FAIL", "AD_PARA_MSG", error);
            }
        });
    }

    public static void hideAd() {
        // Can run when nothing is shown: it resets both flags, destroys and drops mAd, detaches
        // the container and always schedules loadAd after AdConfig's reload delay; a pending load
        // makes that scheduled call return early.
        LogUtils.d(TAG + "hideAd");
        isShowing = false;
        insertIsShowing = false;
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }
        if (mContainer.getParent() != null) {
            ((ViewGroup) mContainer.getParent()).removeView(mContainer);
        }
        ThreadUtils.runOnUiThreadDelayed(FeedAdHelper::loadAd, AdConfig.getLoadAgainCD());
    }
}
