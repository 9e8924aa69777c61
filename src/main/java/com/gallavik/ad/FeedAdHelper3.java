/*
 * Keeps one feed ad, loads it in the background, and lays it over the current game activity inside
 * a single shared FrameLayout, at a size and position decoded from the paras string. showAd checks
 * the show rules and the activity, then decodes layout data through AdUtils.analysisSpecialAd. It
 * hands types 4 and 5 to other helpers, and otherwise either shows a loaded ad or starts a load
 * whose FeedAdLoadListener calls showAd again. Static flags shared with that listener (mAdLoading,
 * isLoaded, tryLoadNum) gate loads and retries. isShowing blocks loads and repeat shows until a
 * close, error, reward or hideAd clears it.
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
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.SizeUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class FeedAdHelper3 {

    private static final String TAG = "FeedAdHelper3.";

    /**
     * The ad in use; hideAd destroys it and sets it to null, and each load replaces it.
     */
    private static FeedAd mAd;
    /**
     * Set by a compare-and-set in loadAd and cleared only by FeedAdLoadListener, so at most one
     * load runs at a time.
     */
    static final AtomicBoolean mAdLoading = new AtomicBoolean();
    /**
     * One container for every show; it is detached from any earlier parent before each
     * addContentView.
     */
    private static final ViewGroup mContainer = new FrameLayout(Xlab.getContext());
    /**
     * Set by a successful load and cleared on shown or error, so a loaded ad is shown at most
     * once.
     */
    static final AtomicBoolean isLoaded = new AtomicBoolean();
    /**
     * Counts failed-load retries; FeedAdLoadListener resets it to 0 on success.
     */
    static int tryLoadNum = 0;
    /**
     * With the value 1, a showAd call that is not a retry can start at most one load that shows on
     * success.
     */
    public static int showMaxLoadNum = 1;
    private static int showLoadNum = 0;
    public static int TYPE_SPOT = 0;
    public static int TYPE_TIMER = 1;
    public static int TYPE_REFRESH = 2;
    private static boolean isShowing = false;
    private static boolean isFirstStartRefresh = true;

    // 方块广告专用
    private static int iType = 0;
    /**
     * Layout values from analysisSpecialAd; they are fed back into the next call and overwritten
     * by its result, so they persist between shows.
     */
    private static int iX = 0;
    private static int iY = 0;
    private static int iH = 0;
    private static int iW = 0;
    private static int iRefresh = 0;
    private static int iMore = 0;

    public static void loadAd() {
        loadAd(false, false);
    }

    public static void loadAd(final boolean needShow, final boolean needShowError) {
        loadAd(needShow, needShowError, -1, -1, -1, -1, "0");
    }

    public static void loadAd(final boolean needShow, final boolean needShowError, final int gravity, final int horizontalMargin, final int verticalMargin, final int type, final String paras) {
        loadAd(needShow, needShowError, gravity, horizontalMargin, verticalMargin, type, paras, false);
    }

    /**
     * Retries only when the config enables it (needTry == 1) and fewer than tryMaxLoad retries
     * have run. For example, with tryMaxLoad 3, a fourth failure in a row stops retrying until a
     * success resets the count. Each retry runs after tryLoadCD and flips needShowError. The
     * listener always passes true, so its retries take the else branch and reload with false.
     */
    static void tryLoadAgain(final boolean needShow, final boolean needShowError, final int gravity, final int horizontalMargin, final int verticalMargin, final int type, final String paras){
        int needTry = AdConfig.getNeedTry();
        int tryMaxLoad = AdConfig.getTryMaxLoad();
        int tryLoadCD = AdConfig.getTryLoadCD();
        if(needTry == 1 && tryLoadNum < tryMaxLoad){
            tryLoadNum++;
            if(!needShowError){
                LogUtils.e(TAG + "load error.use last id try load " + tryLoadNum);
                ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAd(needShow, true, gravity, horizontalMargin, verticalMargin, type, paras);
                    }
                },tryLoadCD);
            }else {
                LogUtils.e(TAG + "load error.try load " + tryLoadNum);
                ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAd(needShow, false, gravity, horizontalMargin, verticalMargin, type, paras);
                    }
                },tryLoadCD);
            }
        }
    }

    /**
     * 广告是否已经加载, 如果已经加载，可以直接调用 showAd.
     */
    public static boolean isAdLoaded() {
        // Requires both the ad's own loaded state and the isLoaded flag, which onShown clears.
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    public static void showAd(int gravity, int horizontalMargin, int verticalMargin){
        showAd(gravity, horizontalMargin, verticalMargin, TYPE_SPOT,  "0");
    }

    public static void showAd(int gravity, int horizontalMargin, int verticalMargin, int type){
        showAd(gravity, horizontalMargin, verticalMargin, type,  "0");
    }

    public static void showAd(int gravity, int horizontalMargin, int verticalMargin, int type, String paras){
        showAd(gravity, horizontalMargin, verticalMargin, type, paras, false);
    }

    /**
     * isRetry is true only on calls coming back from a load this method started, so the
     * showLoadNum limit holds across that round trip.
     */
    public static void showAd(final int gravity, final int horizontalMargin, final int verticalMargin, final int type, final String paras, final boolean isRetry) {

        if (!isRetry){
            showLoadNum = 0;
        }

        if (!AdUtils.canShowAd(TAG, "FeedAd3")){
            XlabHelper.onEventCustom("AD_FEED_SQUARE_14_SHOW_FAIL", "AD_PARA_MSG", "noMatch");
            return;
        }

        if (mAd == null){
            mAd = new FeedAd();
        }

        // 如果配置了方块广告则 转为方块广告
        int[] iData = AdUtils.analysisSpecialAd(TAG, 3, iType, iX, iY, iH, iW, iRefresh, iMore, paras);
        iType = iData[0];
        iX = iData[1];
        iY = iData[2];
        iH = iData[3];
        iW = iData[4];
        iRefresh = iData[5];
        iMore = iData[6];

        if (iType == 3){
            FeedAd.setType(FeedAd.TYPE_FEED_SPECIAL_AD_PLAN_B);

            // The switch defaults to 1 (open) when the preference is unset.
            int open_square = SPUtils.getInt("open_square", 1);
            if (open_square == 0){
                LogUtils.d(TAG + "show.Square switch is close,can not show");
                return;
            }

            SquareAdTimer.start(0, gravity, paras);

        }else if (iType == 4){

            LogUtils.d(TAG + "show.goto FeedAdHelper4");

            // Types 4 and 5 are handed off after a short delay and this helper shows nothing.
            ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    FeedAdHelper4.showAd(gravity, horizontalMargin, verticalMargin, type, paras);
                }
            }, 44);

            return;
        }else if (iType == 5){

            LogUtils.d(TAG + "show.goto FeedAdHelper5");

            ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    FeedAdHelper5.showAd(gravity, horizontalMargin, verticalMargin, type, paras);
                }
            }, 55);

            return;
        }else {
            FeedAd.setType(FeedAd.TYPE_FEED_SPECIAL_AD_PLAN_B);
        }

        LogUtils.d(TAG + "show" +
                ".gravity=" + gravity +
                ",horizontalMargin=" + horizontalMargin +
                ",verticalMargin=" + verticalMargin +
                ",type=" + type +
                ",paras"  + paras);
    	final Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        if (currentActivity == null) {
            LogUtils.d(TAG + "load.currentActivity is null,return");
            return;
        }else if (!AdUtils.isGameActivity()){
            LogUtils.d(TAG + "load.currentActivity is not game activity,wait ad." +
                    "\ngame activity is" + AppUtils.getUnityActivityName() +
                    "\ncurrentActivity is " + currentActivity);
            return;
        }

        // After hideAd, mAd is null, so the loaded check below fails and a refresh continues
        // through the load path.
        if (isShowing){
            if (type != TYPE_REFRESH){
                LogUtils.d(TAG + "show.showing");
                return;
            }else {
                LogUtils.d(TAG + "show.refresh");
                hideAd();
            }
        }


        // If an ad must be shown and the limit allows it, the load shows on success. Otherwise the
        // load only prepares an ad for a later call. Both pass isRetry true so the count is kept.
        if (!isAdLoaded()) {
            if (AdConfig.getIsMustShow()) {
                if (showLoadNum < showMaxLoadNum){
                    showLoadNum++;
                    LogUtils.d(TAG + "show.Is unload,goto load");
                    loadAd(true, false, gravity, horizontalMargin, verticalMargin, type, paras, true);
                }else {
                    LogUtils.d(TAG + "show.Is unload,return");
                    loadAd(false, false, gravity, horizontalMargin, verticalMargin, type, paras, true);
                }
            }else {
                LogUtils.d(TAG + "show.Is unload,return");
                loadAd(false, false, gravity, horizontalMargin, verticalMargin, type, paras, true);
            }
            return;
        }

        showLoadNum = 0;

        // A size of 0 fills the parent. Any other value becomes one more dp than given; for
        // example, iW 149 gives dp2px(150).
        int ymWidth = iW == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : SizeUtils.dp2px(iW + 1);
        int ymHeight = iH == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : SizeUtils.dp2px(iH + 1);

        // Only a set size is scaled: a scaled MATCH_PARENT (-1) would give -2, WRAP_CONTENT.
        if (Config.CHANNEL.contains("huawei")){
            if (iW != 0) ymWidth = (int) (ymWidth * 2.2);
            if (iH != 0) ymHeight = (int) (ymHeight * 2.1);
        }

        LogUtils.d(TAG + "ymWidth=" + ymWidth + ",ymHeight=" + ymHeight);

        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ymWidth,
                ymHeight
        );
        // A positive offset v is measured from the left or top as v+1 dp. A negative one is
        // measured from the right or bottom as 1−v dp; for example, iX = -20 gives a 21 dp right
        // margin. A 0 centres on that axis.
        if (iX > 0 && iY > 0) {
            params.leftMargin = SizeUtils.dp2px(iX + 1);
            params.topMargin = SizeUtils.dp2px(iY + 1);
            params.gravity = Gravity.TOP;

        } else if (iX < 0 && iY > 0) {
            params.rightMargin = SizeUtils.dp2px(1 - iX);
            params.topMargin = SizeUtils.dp2px(iY + 1);
            params.gravity = Gravity.TOP | Gravity.END;

        } else if (iX > 0 && iY < 0) {
            params.leftMargin = SizeUtils.dp2px(iX + 1);
            params.bottomMargin = SizeUtils.dp2px(1 - iY);
            params.gravity = Gravity.BOTTOM | Gravity.START;

        } else if (iX < 0 && iY < 0) {
            params.rightMargin = SizeUtils.dp2px(1 - iX);
            params.bottomMargin = SizeUtils.dp2px(1 - iY);
            params.gravity = Gravity.BOTTOM | Gravity.END;

        } else if (iX == 0 && iY > 0) {
            params.topMargin = SizeUtils.dp2px(iY + 1);
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        } else if (iX == 0 && iY < 0) {
            params.bottomMargin = SizeUtils.dp2px(1 - iY);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        } else if (iX > 0 && iY == 0) {
            params.leftMargin = SizeUtils.dp2px(iX + 1);
            params.gravity = Gravity.CENTER_VERTICAL;

        } else if (iX < 0 && iY == 0) {
            params.rightMargin = SizeUtils.dp2px(1 - iX);
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.END;

        } else if (iX == 0 && iY == 0) {
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        }

        if (mContainer.getParent() != null){
            LogUtils.d(TAG + "show ad,clean Container parent child");
            ((ViewGroup) mContainer.getParent()).removeView(mContainer);
        }

        // The container is added as extra content over the activity's views, so showing needs no
        // view in the game layout.
        currentActivity.addContentView(mContainer, params);

        LogUtils.d(TAG + "show ad");
        XlabHelper.onEventCustom("AD_FEED_SQUARE_12_SHOW");
        mAd.showAd(currentActivity, mContainer, paras, new AdShowListener() {
            @Override
            public void onShown() {
                LogUtils.d(TAG + "show.onShown");
                isLoaded.set(false);

                // With gravity 101 and iMore 1, isShowing stays false, so later loads and shows
                // are not blocked while this ad is on screen.
                if (gravity == 101 && iMore == 1){
                    isShowing = false;
                }else {
                    isShowing = true;
                }

                XlabHelper.onEventCustom("AD_FEED_SQUARE_13_SHOW_SUCCESS");

                // Only spot shows record the show time in preferences.
                if (type == TYPE_SPOT){
                    SPUtils.put("FEED_SHOW_TIME", System.currentTimeMillis());
                }
            }

            @Override
            public void onClose() {
                LogUtils.d(TAG + "show.onClose");
                isShowing = false;
                hideAd();
            }

            @Override
            public void onRewarded() {
                LogUtils.d(TAG + "show.onRewarded");
                isShowing = false;
            }

            @Override
            public void onError(String e) {
                LogUtils.e(TAG + "show.onError " + e);
                isLoaded.set(false);
                isShowing = false;
                XlabHelper.onEventCustom("AD_FEED_SQUARE_14_SHOW_FAIL", "AD_PARA_MSG", e);
            }
        });

    }

    /**
     * Besides tearing down the ad and container, schedules a fresh load after the configured
     * delay. The load runs only if nothing is showing or loading by then.
     */
    public static void hideAd(){
        LogUtils.d(TAG + "show ad,hide");
        if (mAd != null){
            mAd.destroy();
            mAd = null;
        }

        if (mContainer.getParent() != null){
            LogUtils.d(TAG + "show ad,clean Container parent child");
            ((ViewGroup) mContainer.getParent()).removeView(mContainer);
        }
        
        isShowing = false;

        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        }, AdConfig.getLoadAgainCD());
    }

    /**
     * Every public load overload ends here; the listener carries the show parameters so a
     * successful load can call showAd with them.
     */
    public static void loadAd(final boolean needShow, final boolean needShowError, final int gravity, final int horizontalMargin, final int verticalMargin, final int type, final String paras, final boolean isRetry) {
        // 展示中不加载：新的 mAd 会顶替屏幕上的方块，hideAd 就销毁不到它了
        if (isShowing) {
            LogUtils.d(TAG + "load.is showing,return");
            return;
        }
        // Fails if a load is already running; the flag is cleared only by the listener's
        // callbacks.
        if (!mAdLoading.compareAndSet(false, true)) {
            LogUtils.d(TAG + "load.Loading,no need load");
            return;
        }
        LogUtils.d(TAG + "load.do.needShowError=" + needShowError);
        // A new FeedAd each load, so an ad still on screen is never reloaded under it
        mAd = new FeedAd();
        XlabHelper.onEventCustom("AD_FEED_SQUARE_06_LOAD");
        mAd.loadAd(new FeedAdLoadListener(needShow, gravity, horizontalMargin, verticalMargin, type, paras, isRetry));
    }
}
