/*
 * Runs a second feed ad slot with its own static ad, container and loading state, used when
 * FeedAdHelper hands a normal show over to it. loadAd prefers FEED_2 and reports through
 * FeedAdHelper2LoadListener, which may call showAd or tryLoadAgain back. showAd checks rules, the
 * game activity, its own isShowing, FeedAdHelper's shared insertIsShowing flag and the shared
 * FEED_SHOW_TIME cooldown before placing the container by gravity. Show callbacks keep
 * FeedAdHelper.insertIsShowing in step, and hideAd destroys the ad and schedules a fresh preload.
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

public class FeedAdHelper2 {
    private static final String TAG = "FeedAdHelper2.";

    /**
     * Claimed in loadAd and cleared here only through FeedAdHelper2LoadListener callbacks, so one
     * load is in flight at a time.
     */
    static final AtomicBoolean mAdLoading = new AtomicBoolean();
    private static FeedAd mAd;
    /**
     * A separate container from FeedAdHelper's; it is the load target and the attached view, so it
     * is detached before each attach.
     */
    private static final ViewGroup mContainer = new FrameLayout(Xlab.getContext());
    /**
     * Set true on load success and false in onShown, so a loaded ad counts for one show.
     */
    static final AtomicBoolean isLoaded = new AtomicBoolean();

    public static boolean isNeedTryLoadAgain = true;
    /**
     * tryMaxLoadNum and tryLoadCD are reloaded from AdConfig on each tryLoadAgain call; tryLoadNum
     * is reset by a successful load.
     */
    public static int tryMaxLoadNum = 1;
    private static int tryLoadCD = 3;
    static int tryLoadNum = 0;

    public static int showMaxLoadNum = 1;
    private static int showLoadNum = 0;

    /**
     * Only TYPE_SPOT changes behaviour here; unlike FeedAdHelper there is no refresh replacement,
     * so any type returns while this slot is showing.
     */
    public static int TYPE_SPOT = 0;
    public static int TYPE_TIMER = 1;
    public static int TYPE_REFRESH = 2;

    /**
     * This slot's own flag; only insertIsShowing is shared with FeedAdHelper.
     */
    private static boolean isShowing = false;

    public static void loadAd() {
        loadAd(false, false);
    }

    public static void loadAd(boolean needShow, boolean needUseLastId, final int gravity, final int horizontalMargin, final int verticalMargin, final int type) {
        loadAd(needShow, needUseLastId, gravity, horizontalMargin, verticalMargin, type, false);
    }

    public static void loadAd(boolean needShow, boolean needUseLastId) {
        loadAd(needShow, needUseLastId, -1, -1, -1, -1, false);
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
    public static void loadAd(boolean needShow, boolean needUseLastId, final int gravity, final int horizontalMargin, final int verticalMargin, final int type, boolean isTry) {
        // Checking and claiming in one atomic step means a call during a pending load returns here
        // and its show parameters are dropped.
        if (!mAdLoading.compareAndSet(false, true)) {
            LogUtils.d(TAG + "load.Loading,no need load");
            return;
        }
        LogUtils.d(TAG + "load.do.needUseLastId=" + needUseLastId);
        // 第二个位置用 FEED_2，失败后用另一个 id（FEED_1）再试
        mAd = new FeedAd(needUseLastId ? Constants.FEED_1 : Constants.FEED_2);
        XlabHelper.onEventCustom("AD_FEED2_LOAD");
        // The listener carries the show parameters for a follow-up showAd, and needUseLastId so a
        // failure knows which id was just tried.
        mAd.load(Xlab.getContext(), AdUtils.AD_SIZE_HALF, mContainer, null, new FeedAdHelper2LoadListener(needShow, gravity, horizontalMargin, verticalMargin, type, isTry, needUseLastId));
    }

    /**
     * The same retry rule as FeedAdHelper with the ids swapped. With tryMaxLoadNum 2: FEED_2
     * fails, tryLoadNum becomes 1 and FEED_1 is tried after tryLoadCD; FEED_1 fails, tryLoadNum
     * becomes 2 and HalfInterstitialAdHelper is shown; later failures do nothing until a success
     * resets tryLoadNum.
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
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    public static void showAd(final int gravity, final int horizontalMargin, final int verticalMargin, final int type) {
        showAd(gravity, horizontalMargin, verticalMargin, type, false);
    }

    /**
     * 展示
     *
     * @param gravity 居上居下
     * @param type    广告类型
     * @param isTry   是否是再次尝试展示
     */
    public static void showAd(final int gravity, final int horizontalMargin, final int verticalMargin, final int type, boolean isTry) {
        if (!isTry) {
            showLoadNum = 0;
        }

        //规则校验
        if (!AdUtils.canShowAd(TAG, "FeedAd2")) {
            XlabHelper.onEventCustom("AD_FEED2_SHOW_FAIL", "AD_PARA_MSG", "noMatch");
            return;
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

        if (isShowing) {
            LogUtils.d(TAG + "show.showing");
            return;
        }

        long nowTimeMillis = System.currentTimeMillis();
        // Returns while either feed slot's ad is up, since both set this shared flag.
        if (FeedAdHelper.insertIsShowing) {
            LogUtils.d(TAG + "other insert is showing,return");
            return;
        }

        // The same FEED_SHOW_TIME key and NTV_CD cooldown as FeedAdHelper, so a spot show on
        // either slot delays spot shows on both.
        if (type == TYPE_SPOT) {
            long lastSpotShowTime = SPUtils.getLong("FEED_SHOW_TIME", 0);
            long intervalTime = SPUtils.getInt("NTV_CD", AdConstants.getLocalNtvInterval()) * 1000L;
            long showInterval = nowTimeMillis - lastSpotShowTime;
            if (showInterval < intervalTime) {
                LogUtils.d(TAG + "show.Interval too short,umeng set cd is "
                        + intervalTime + "ms,and now interval is "
                        + showInterval + "ms");
                XlabHelper.onEventCustom("AD_FEED2_SHOW_FAIL", "AD_PARA_MSG", "noMatch");
                return;
            }
        }

        // Loads started here pass isTry true, so the listener's follow-up showAd keeps
        // showLoadNum; needShow is true only while AdConfig requires a show and fewer than
        // showMaxLoadNum such loads have started.
        if (!isAdLoaded()) {
            if (AdConfig.getIsMustShow() && showLoadNum < showMaxLoadNum) {
                showLoadNum++;
                LogUtils.d(TAG + "show.Is unload,goto load");
                loadAd(true, false, gravity, horizontalMargin, verticalMargin, type, true);
            } else {
                LogUtils.d(TAG + "show.Is unload,return");
                loadAd(false, false, gravity, horizontalMargin, verticalMargin, type, true);
            }
            return;
        }

        showLoadNum = 0;
        // The width is fixed at 320dp and margins go only on the sides gravity names, e.g.
        // Gravity.BOTTOM | Gravity.LEFT with margins 10 and 20 sets leftMargin to 10dp and
        // bottomMargin to 20dp, each converted to px, and nothing else.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(SizeUtils.dp2px(320), FrameLayout.LayoutParams.WRAP_CONTENT);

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

        params.gravity = gravity;

        // A view that already has a parent cannot be added again, so the container is first
        // detached from its previous place.
        if (mContainer.getParent() != null) {
            LogUtils.d(TAG + "show ad,clean Container parent child");

            ViewGroup parent = (ViewGroup) mContainer.getParent();
            parent.removeView(mContainer);
        }
        currentActivity.addContentView(mContainer, params);

        if (mAd == null) {
            mAd = new FeedAd();
        }

        // gravity 100 为 special 布局
        if (gravity == 100) {
            LogUtils.d(TAG + "load.special");
            FeedAd.setType(FeedAd.TYPE_FEED_SPECIAL_AD_PLAN_A);
        } else {
            FeedAd.setType(FeedAd.TYPE_FEED_AD);
        }

        LogUtils.d(TAG + "show ad,and " + Constants.PREF_CAN_SHOW_AD);
        XlabHelper.onEventCustom("AD_FEED2_SHOW");

        mAd.showAd(currentActivity, mContainer, new AdShowListener() {
            @Override
            public void onShown() {
                LogUtils.d(TAG + "show.onShown");
                // Consumes the loaded flag, marks this slot and the shared flag as showing, and
                // hides FeedAdHelper5's ad while this one is up.
                isLoaded.set(false);
                isShowing = true;
                FeedAdHelper.insertIsShowing = true;
                XlabHelper.onEventCustom("AD_FEED2_SHOW_SUCCESS");

                if (type == FeedAdHelper.TYPE_SPOT) {
                    SPUtils.put("FEED_SHOW_TIME", System.currentTimeMillis());
                }

                FeedAdHelper5.hideOtherAd();
            }

            @Override
            public void onClose() {
                LogUtils.d(TAG + "show.onClose");
                isShowing = false;
                FeedAdHelper.insertIsShowing = false;
                hideAd();

                FeedAdHelper5.showOtherAd();
            }

            @Override
            public void onRewarded() {
                LogUtils.d(TAG + "show.onRewarded");
                isShowing = false;
                FeedAdHelper.insertIsShowing = false;
            }

            @Override
            public void onError(String error) {
                LogUtils.e(TAG + "show.onError" + error);
                isShowing = false;
                FeedAdHelper.insertIsShowing = false;
                XlabHelper.onEventCustom("AD_FEED2_SHOW_FAIL", "AD_PARA_MSG", error);
            }
        });
    }

    public static void hideAd() {
        // Can run when nothing is shown: it clears both flags, destroys and drops mAd, detaches
        // the container and always schedules loadAd after AdConfig's reload delay; a pending load
        // makes that scheduled call return early.
        isShowing = false;
        FeedAdHelper.insertIsShowing = false;
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }
        if (mContainer.getParent() != null) {
            ((ViewGroup) mContainer.getParent()).removeView(mContainer);
        }
        ThreadUtils.runOnUiThreadDelayed(FeedAdHelper2::loadAd, AdConfig.getLoadAgainCD());
    }
}
