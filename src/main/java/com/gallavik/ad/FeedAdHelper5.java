/*
 * Loads, positions and shows one native feed ad, keeping all its state in static fields. showAd
 * runs a chain of gates: permission, foreground activity, game activity, already showing, other
 * ads and cooldown. It then picks a colour style and either starts a reload when nothing is loaded
 * or attaches mContainer and calls mAdShowAd. Loads go through the eight-argument loadAd, whose
 * FeedAdHelper5LoadListener sets isLoaded and can call showAd back. Show callbacks and a timeout
 * runnable write FeedNativeConfig's showing flag and show time, which the next showAd reads for
 * its checks. Views are attached and removed here, so calls belong on the UI thread, where loadAd
 * and the retries post their work.
 */
package com.gallavik.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gallavik.Config;
import com.gallavik.Constants;
import com.gallavik.R;
import com.gallavik.Xlab;
import com.gallavik.XlabHelper;
import com.gallavik.backstage.jsondata.AdConfig;
import com.gallavik.backstage.jsondata.FeedNativeConfig;
import com.gallavik.backstage.uploadPlatform;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.ui.AdBaseActivity;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.SizeUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class FeedAdHelper5 {

    private static final String TAG = "FeedNativeAdHelper.";
    private static final String UploadEvent = "FeedNative";
    /**
     * One container is reused for every show, so it is detached from any earlier parent before
     * each addContentView, because a view may have only one parent.
     */
    private static final ViewGroup mContainer = new FrameLayout(Xlab.getContext());
    /**
     * Holds the clickable cover mask that sits behind the ad; hideCover detaches it.
     */
    private static final ViewGroup mContainer2 = new FrameLayout(Xlab.getContext());

    /**
     * Set to null by hideAd and created again lazily by showAd or loadAd.
     */
    private static FeedAd mAd;
    /**
     * Time of the last load request; loadAd drops a new request for an existing ad within 2000 ms
     * of it.
     */
    private static long mAdLoadingTime;
    /**
     * Only the load listener's onLoaded sets this; each show outcome, the show timeout and hideAd
     * clear it.
     */
    final static AtomicBoolean isLoaded = new AtomicBoolean();

    /**
     * Passed to tryShowAgain from onError; while false, show errors other than "need load and show
     * ad" are not retried.
     */
    public static boolean isNeedTryShowAgain = false;
    public static int tryMaxShowNum = 1;
    /**
     * Counts show retries up to tryMaxShowNum and is reset in onShown.
     */
    private static int tryShowNum = 0;

    public static int showMaxLoadNum = 1;
    /**
     * Counts how often showAd found nothing loaded. It is reset by a show with isTry false and
     * whenever an ad is found loaded.
     */
    private static int showLoadNum = 0;

    private static int isNeedAllScreen = 0;
    private static boolean mNeedShow = false;
    public static int TYPE_SPOT = 0;
    public static int TYPE_TIMER = 1;
    /**
     * With TYPE_REFRESH, showAd hides an ad that this class still marks as showing before going
     * on.
     */
    public static int TYPE_REFRESH = 2;
    /**
     * When true, the default layout in setmAdUI fills the parent instead of using the computed
     * size.
     */
    public static boolean isOpenCover = false;

    /**
     * Counts waitAd polls, up to 50 at 1000 ms apart, so a wait lasts about 50 seconds.
     */
    public static int waitMaxTime = 0;
    /**
     * Set by onShown and used only by the refresh check in showAd; unlike FeedNativeConfig's flag,
     * the show timeout never sets it.
     */
    private static boolean isShowing = false;
    /**
     * The layout values from the last parse of paras. They are passed back to analysisSpecialAd as
     * defaults, and setmAdUI overwrites iW and iH for topon channels.
     */
    private static int iType = 0;
    private static int iX = 0;
    private static int iY = 0;
    private static int iH = 0;
    private static int iW = 0;
    private static int iRefresh = 0;
    private static int iMore = 0;

    /**
     * Index of the next style in a comma-separated uiStyles list, so successive shows rotate
     * through it.
     */
    private static int uiStylesNum = 0;

    /**
     * Time of the last show that passed every gate; it limits how soon another show may start.
     */
    private static long showExeTime = 0;
    /**
     * Load retry count, reset by a load with isTry false and by a successful load.
     */
    static int tryLoadNum = 0;
    /**
     * Cleared before each show and set by any show callback; the timeout runnable checks it.
     */
    private static boolean isCallBack = false;

    /**
     * Preloads a centred spot ad without showing it.
     */
    public static void loadAd() {
        loadAd(false, false);
    }

    public static void loadAd(boolean needShow, boolean isTry) {
        loadAd(needShow, isTry, Gravity.CENTER, 0, 0, TYPE_SPOT, "0");
    }

    public static void loadAd(boolean needShow, boolean isTry, int gravity, int horizontalMargin, int verticalMargin, int type, String paras) {
        // Loading is always posted to the UI thread. The lambda passes isFromShow=true, so the
        // eight-argument loadAd does not discard these calls, and isTry as given, so a fresh load
        // starts the retry count over.
        ThreadUtils.runOnUiThread(() -> loadAdFromLambda(needShow, isTry, gravity, horizontalMargin, verticalMargin, type, paras));
    }

    /**
     * Passes isFromShow=true, which is the only way the eight-argument loadAd does any work.
     */
    private static void loadAdFromLambda(boolean needShow, boolean isTry, int gravity, int horizontalMargin, int verticalMargin, int type, String paras) {
        loadAd(needShow, isTry, gravity, horizontalMargin, verticalMargin, type, paras, true);
    }

    public static boolean isAdLoaded() {
        return isLoaded.get();
    }

    /**
     * Shows a centred spot ad; styleParas may carry a uiStyles value that overrides the configured
     * one.
     */
    public static void showAd(boolean isNeedShow, String styleParas) {
        showAd(Gravity.CENTER, 0, 0, TYPE_SPOT, "0", styleParas, false);
    }

    /**
     * The overloads below fill the defaults TYPE_SPOT, paras "0", styleParas "0" and isTry false.
     */
    public static void showAd(int gravity, int horizontalMargin, int verticalMargin) {
        showAd(gravity, horizontalMargin, verticalMargin, TYPE_SPOT, "0");
    }

    public static void showAd(int gravity, int horizontalMargin, int verticalMargin, int type) {
        showAd(gravity, horizontalMargin, verticalMargin, type, "0");
    }

    public static void showAd(int gravity, int horizontalMargin, int verticalMargin, int type, String paras) {
        showAd(gravity, horizontalMargin, verticalMargin, type, paras, false);
    }

    public static void showAd(int gravity, int horizontalMargin, int verticalMargin, int type, String paras, boolean isTry) {
        showAd(gravity, horizontalMargin, verticalMargin, type, paras, "0", isTry);
    }

    /**
     * Each failed gate reports an AD_FEED_NATIVE_11_EXE_FAIL event and returns. Two of them, not
     * in the game activity and another ad showing, hand the request to waitAd first.
     */
    public static void showAd(int gravity, int horizontalMargin, int verticalMargin, int type, String paras, String styleParas,boolean isTry) {
        LogUtils.d(TAG + "show.gravity=" + gravity + ",horizontalMargin=" + horizontalMargin + ",verticalMargin=" + verticalMargin + ",type=" + type + ",paras=" + paras);
        XlabHelper.onEventCustom("AD_FEED_NATIVE_09_EXE");
        try {
            long nowTime = System.currentTimeMillis();
            // A fresh request starts its reload budget over; retries from waitAd, tryShowAgain and
            // the load listener pass isTry and keep the count.
            if (!isTry) showLoadNum = 0;
            // The helper returns the string "true" when a show is allowed and otherwise a reason,
            // which is reported.
            String noMatchMsg = AdUtils.canShowAd2(TAG, "FeedAd5");
            if (!noMatchMsg.equals("true")) {
                XlabHelper.onEventCustom("AD_FEED_NATIVE_11_EXE_FAIL", "AD_PARA_MSG", "noMatch," + noMatchMsg);
                return;
            }

            Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
            if (currentActivity == null) {
                LogUtils.d(TAG + "show.currentActivity is null,return");
                XlabHelper.onEventCustom("AD_FEED_NATIVE_11_EXE_FAIL", "AD_PARA_MSG", "currentActivity is null");
                return;
            }

            if (!AdUtils.isGameActivity()) {
                LogUtils.d(TAG + "load.currentActivity is not game activity,wait ad.\ngame activity is" + AppUtils.getUnityActivityName() + "\ncurrentActivity is " + currentActivity);
                waitAd(gravity, horizontalMargin, verticalMargin, type, paras);
                XlabHelper.onEventCustom("AD_FEED_NATIVE_11_EXE_FAIL", "AD_PARA_MSG", "is not game activity,wait");
                return;
            }

            if (FeedNativeConfig.getIsShowing()) {
                LogUtils.d(TAG + "is showing,return");
                XlabHelper.onEventCustom("AD_FEED_NATIVE_11_EXE_FAIL", "AD_PARA_MSG", "showing");
                return;
            }

            if (AdUtils.otherAdIsShow(FeedNativeConfig.getIsCanNotCover())) {
                LogUtils.d(TAG + "other ad is showing,return");
                waitAd(gravity, horizontalMargin, verticalMargin, type, paras);
                XlabHelper.onEventCustom("AD_FEED_NATIVE_11_EXE_FAIL", "AD_PARA_MSG", "other ad showing,wait");
                return;
            }

            // hideAd destroys mAd and clears isLoaded, so a refresh usually ends in the reload
            // branch further down.
            if (isShowing && type == TYPE_REFRESH) {
                LogUtils.d(TAG + "load.refresh");
                hideAd();
            }

            long feedShowTime = FeedNativeConfig.getShowTime();
            // NTV_CD is stored in seconds. For example, NTV_CD=30 with the last show 12 s ago
            // gives 12000 < 30000, and the show is refused.
            long ntv_cd = SPUtils.getInt("NTV_CD", AdConstants.getLocalNtvInterval()) * 1000L;
            long intervalTime = nowTime - feedShowTime;
            LogUtils.d(TAG + "ntv_cd=" + ntv_cd + ",nowTime=" + nowTime + ",feedShowTime=" + feedShowTime + ",intervalTime=" + intervalTime);
            if (intervalTime < ntv_cd) {
                LogUtils.d(TAG + "show.Interval too short,umeng set cd is " + ntv_cd + "ms,and now interval is " + intervalTime + "ms");
                XlabHelper.onEventCustom("AD_FEED_NATIVE_11_EXE_FAIL", "AD_PARA_MSG", "intervalCD");
                return;
            }

            //解析参数
            int[] analysisIntegers = AdUtils.analysisSpecialAd(TAG, 5, iType, iX, iY, iH, iW, iRefresh, iMore, paras);
            iType = analysisIntegers[0];
            iX = analysisIntegers[1];
            iY = analysisIntegers[2];
            iH = analysisIntegers[3];
            iW = analysisIntegers[4];
            iRefresh = analysisIntegers[5];
            iMore = analysisIntegers[6];

            // hideAd may have nulled mAd, so it is created here before the style is set.
            if (mAd == null)
                mAd = new FeedAd();
            //feed广告颜色逻辑
            String uiStyles = FeedNativeConfig.uiStyles();
            //get uiStyles from paras
            String uiStyles2 = AdUtils.getJsonValue(styleParas, "uiStyles", uiStyles);
            // With "black,pink,yellow" the shows use black (index becomes 1), pink (2), then
            // yellow, since 2 < 2 fails, and the index returns to 0.
            if (uiStyles2.contains(",")) {
                String[] split = uiStyles2.split(",");
                if (uiStylesNum < split.length - 1) {
                    uiStyles2 = split[uiStylesNum];
                    uiStylesNum++;
                } else {
                    uiStyles2 = split[uiStylesNum];
                    uiStylesNum = 0;
                }
            }
            // Any unrecognised style falls back to plan D, the same as black.
            int feedType = FeedAd.TYPE_FEED_SPECIAL_AD_PLAN_D;
            if (uiStyles2.equals("black"))
                feedType = FeedAd.TYPE_FEED_SPECIAL_AD_PLAN_D;
            else if (uiStyles2.equals("pink"))
                feedType = FeedAd.TYPE_FEED_INTERSTITIAL_AD;
            else if (uiStyles2.equals("yellow"))
                feedType = FeedAd.TYPE_FEED_AD;
            // The style is set through a static setter before either branch, so it is in place for
            // the reload path as well as for the show.
            FeedAd.setType(feedType);

            if (!isAdLoaded()) {
                XlabHelper.onEventCustom("AD_FEED_NATIVE_11_EXE_FAIL", "AD_PARA_MSG", "is not load");
                // A reload that shows on success needs must-show or no cache, and fewer than
                // showMaxLoadNum earlier attempts. The count rises either way.
                boolean isNeedReLoad = (FeedNativeConfig.getIsMustShow() || !FeedNativeConfig.getIsOpenCache()) && showLoadNum < showMaxLoadNum;
                showLoadNum++;
                if (isNeedReLoad) {
                    LogUtils.d(TAG + "show.Is unload,goto load");
                    // Called directly, not posted, with isTry false, so the load retry count
                    // restarts.
                    loadAd(true, false, gravity, horizontalMargin, verticalMargin, type, paras,true);
                } else {
                    LogUtils.d(TAG + "show.Is unload,return");
                    loadAd(false, false, gravity, horizontalMargin, verticalMargin, type, paras,true);
                }
                return;
            } else showLoadNum = 0;
            // For example, a callback timeout of 3000 ms refuses any show within 3500 ms of the
            // last one, while the earlier show's timeout runnable may still be pending.
            if (nowTime - showExeTime < AdConfig.getShowCallBackTimeout() + 500) {
                LogUtils.d(TAG + "show.too frequent");
                XlabHelper.onEventCustom("AD_FEED_NATIVE_11_EXE_FAIL", "AD_PARA_MSG", "too frequent");
                return;
            }
            showExeTime = nowTime;

            //use dialog
            if (SPUtils.getString("native_use_dialog", "0").equals("1")) {
                LogUtils.d(TAG + "show.use dialog");
                if (!currentActivity.getClass().getName().equals(AppUtils.getUnityActivityName())) {
                    LogUtils.d(TAG + "show ad,is not game activity");
                    return;
                }
                Intent intent = new Intent(currentActivity, AdBaseActivity.class);
                currentActivity.startActivity(intent);
                // The no-argument Handler binds to the calling thread's Looper, so this path needs
                // a thread that has one, such as the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Activity currentActivity2 = ActivityLifecycleTracker.getCurrentActivity();
                        if (currentActivity2 == null) {
                            LogUtils.d(TAG + "currentActivity2 is null");
                            return;
                        }
                        LogUtils.d(TAG + "currentActivity2=" + currentActivity2);
                        if (!currentActivity2.getClass().getName().equals("com.gallavik.ui.AdBaseActivity")) {
                            // If AdBaseActivity is still not in front, check again in 600 ms while
                            // the show's callback window lasts. A new showAd would be refused as too
                            // frequent or as not in the game.
                            if (System.currentTimeMillis() - showExeTime < AdConfig.getShowCallBackTimeout() + 500) {
                                ThreadUtils.runOnUiThreadDelayed(this, 600);
                            }
                            return;
                        }

                        if (mContainer.getParent() != null) {
                            LogUtils.d(TAG + "show. ad,clean Container parent child");
                            ((ViewGroup) mContainer.getParent()).removeView(mContainer);
                        }

                        // The layout is computed against AdBaseActivity, the activity that
                        // receives the container.
                        FrameLayout.LayoutParams layoutParams = setmAdUI(currentActivity2);
                        XlabHelper.onEventCustom("AD_FEED_NATIVE_12_SHOW");
                        currentActivity2.addContentView(mContainer, layoutParams);
                        mAdShowAd(currentActivity2, gravity, horizontalMargin, verticalMargin, type, paras, false);
                    }
                }, 500);
            } else {
                LogUtils.d(TAG + "show.use container");
                if (mContainer.getParent() != null) {
                    LogUtils.d(TAG + "show.ad,clean Container parent child");
                    ((ViewGroup) mContainer.getParent()).removeView(mContainer);
                }

                FrameLayout.LayoutParams layoutParams = setmAdUI(currentActivity);
                currentActivity.addContentView(mContainer, layoutParams);
                XlabHelper.onEventCustom("AD_FEED_NATIVE_10_EXE_SUCCESS");
                XlabHelper.onEventCustom("AD_FEED_NATIVE_12_SHOW", "AD_PARA_MSG", AdUtils.timeInterval("AD_FEED_NATIVE_12_SHOW"));
                mAdShowAd(currentActivity, gravity, horizontalMargin, verticalMargin, type, paras, false);
            }

        } catch (Exception e) {
            XlabHelper.onEventCustom("AD_FEED_NATIVE_11_EXE_FAIL", "AD_PARA_MSG", e.getMessage());
            LogUtils.e(TAG + "show.error，e=" + e);
        }
    }

    /**
     * Retries run only while AdConfig's needTry is 1 and the count is below the maximum; with a
     * maximum of 2, a third failure does nothing. With isFailLoadAgain false the same ad is
     * reloaded after try_load_cd ms, with isTry true so the count is kept. With true, which both
     * listener callbacks pass, a half interstitial is shown instead.
     */
    static void tryLoadAgain(boolean needShow, boolean isFailLoadAgain, int gravity, int horizontalMargin, int verticalMargin, int type, String paras) {
        int needTry = AdConfig.getNeedTry();
        int tryLoadMaxNum = AdConfig.getTryMaxLoad();
        int try_load_cd = AdConfig.getTryLoadCD();
        boolean tryAgain = needTry == 1 && tryLoadNum < tryLoadMaxNum;
        if (tryAgain) {
            tryLoadNum++;
            if (!isFailLoadAgain) {
                LogUtils.e(TAG + "load error.use last id try load " + tryLoadNum);
                ThreadUtils.runOnUiThreadDelayed(() -> loadAd(needShow, true, gravity, horizontalMargin, verticalMargin, type, paras,true), try_load_cd);
            } else {
                LogUtils.e(TAG + "load error.use half interstitial id try load " + tryLoadNum);
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    HalfInterstitialAdHelper.showAd(false);
                }, 10);
            }
        }
    }

    /**
     * Polls every 1000 ms until the game activity is in front and no blocking ad is shown.
     */
    private static void waitAd(int gravity, int horizontalMargin, int verticalMargin, int type, String paras) {
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        // The wait ends when the game activity is in front and no blocking ad is shown. It then
        // resets the counter and shows with isTry=true, so the reload budget is kept. A wait that
        // gives up after 50 polls also resets the counter, so a later request waits afresh.
        if (currentActivity != null&&currentActivity.getClass().getName().equals(AppUtils.getUnityActivityName())&&!AdUtils.otherAdIsShow(FeedNativeConfig.getIsCanNotCover())) {
            waitMaxTime = 0;
            ThreadUtils.runOnUiThreadDelayed(() -> showAd(gravity, horizontalMargin, verticalMargin, type, paras, true), 1);
        } else if (waitMaxTime < 50) {
            waitMaxTime++;
            ThreadUtils.runOnUiThreadDelayed(() -> waitAd(gravity, horizontalMargin, verticalMargin, type, paras), 1000);
        } else {
            waitMaxTime = 0;
        }
    }

    /**
     * The first matching channel wins. "toponout" must be tested before "topon" because it
     * contains that string. Only the last, default branch uses iX, iY, iW and iH, and only it can
     * add the cover mask.
     */
    private static FrameLayout.LayoutParams setmAdUI(Activity currentActivity) {
        FrameLayout.LayoutParams layoutParams;
        LogUtils.d(TAG + "AS_CHANNEL is " + Config.getId("AS_CHANNEL"));
        boolean isToponout = Config.getId("AS_CHANNEL").contains("toponout");
        if (isToponout) {
            if (AdUtils.isPortrait()) {
                LogUtils.d(TAG + "use toponout portrait ui");
                // These overwrites persist and become the defaults for the next parse of paras.
                iW = 0;
                iH = 320;
                layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
            } else {
                LogUtils.d(TAG + "use toponout landscape ui");
                iW = 530;
                iH = 400;
                layoutParams = new FrameLayout.LayoutParams(SizeUtils.dp2px(iW), FrameLayout.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.topMargin = SizeUtils.dp2px(10);
            }
            layoutParams.gravity = Gravity.CENTER;
        } else if (Config.getId("AS_CHANNEL").contains("topon")) {
            if (AdUtils.isPortrait()) {
                iW = 0;
                iH = 320;
                layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(iH));
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.topMargin = SizeUtils.dp2px(20);
            } else {
                iW = 530;
                iH = 400;
                layoutParams = new FrameLayout.LayoutParams(SizeUtils.dp2px(iW), SizeUtils.dp2px(iH));
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.topMargin = SizeUtils.dp2px(20);
            }
        } else if (AppUtils.getPromoChannel().equals("huawei")){
            int width = FrameLayout.LayoutParams.MATCH_PARENT;
            int height;
            if (AdUtils.isPortrait()){
                height = SizeUtils.dp2px(380);
                LogUtils.d(TAG+"is portrait,width="+width+",height="+height);
            }else {
                width = SizeUtils.dp2px(400);
                height = SizeUtils.dp2px(350);
                LogUtils.d(TAG+"is landscape,width="+width+",height="+height);
            }
            layoutParams = new FrameLayout.LayoutParams(width, height);
            layoutParams.gravity = Gravity.CENTER;
        } else if (AppUtils.getPromoChannel().equals("vivo")&&AppUtils.getIsPortrait(Xlab.getContext())){
            if (AppUtils.getIsPortrait(Xlab.getContext())){
                layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = SizeUtils.dp2px(1);
                layoutParams.gravity = Gravity.CENTER;
            }else {
                int width = SizeUtils.dp2px(400);
                int height = SizeUtils.dp2px(350);
                layoutParams = new FrameLayout.LayoutParams(width, height);
                layoutParams.topMargin = SizeUtils.dp2px(1);
                layoutParams.gravity = Gravity.CENTER;
            }
        } else if (AppUtils.getAdChannel().equals("sigmob")){
            if (AppUtils.getIsPortrait(Xlab.getContext())) {
                layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
            } else {
                int width = SizeUtils.dp2px(400);
                layoutParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
            }
        } else {
            Activity topActivity = ActivityLifecycleTracker.getCurrentActivity();
            int ymWidth;
            int ymHeight;
            // Zero means fill the parent. Otherwise the size is iW+1 dp, capped at the screen
            // width. For example, iW=300 at density 3 gives 903 px, clamped to 720 on a
            // 720-px-wide screen.
            if (iW == 0) ymWidth = FrameLayout.LayoutParams.MATCH_PARENT;
            else {
                ymWidth = SizeUtils.dp2px(iW + 1);
                int widthPixels = topActivity.getResources().getDisplayMetrics().widthPixels;
                if (ymWidth > widthPixels) ymWidth = widthPixels;
            }
            // Height follows the same rule as width, capped at the screen height.
            if (iH == 0) ymHeight = FrameLayout.LayoutParams.MATCH_PARENT;
            else {
                ymHeight = SizeUtils.dp2px(iH + 1);
                int heightPixels = topActivity.getResources().getDisplayMetrics().heightPixels;
                if (ymHeight > heightPixels) ymHeight = heightPixels;
            }
            LogUtils.d(TAG + "iW=" + iW + ",iH=" + iH);
            LogUtils.d(TAG + "ymWidth=" + ymWidth + ",ymHeight=" + ymHeight);

            // The mask below depends only on feed_cover, while the roll decides only whether the ad
            // fills the screen. If feed_cover is not 1, the static flag keeps its previous value.
            int feedCover = SPUtils.getInt("feed_cover", 0);
            if (feedCover == 1) {
                int chance = SPUtils.getInt("feed_cover_chance", 0);
                // rand is 0 to 99 and the cover opens when rand <= chance. With chance 30, 31 of
                // the 100 values open it, and even chance 0 opens it for rand 0.
                int rand = (int) (Math.random() * 100);
                if (rand > chance) {
                    LogUtils.d(TAG + "isNeedAllScreen close");
                    FeedAdHelper5.isOpenCover = false;
                } else {
                    LogUtils.d(TAG + "isNeedAllScreen open");
                    FeedAdHelper5.isOpenCover = true;
                }
            }
            //在这里覆盖一层遮罩
            if (feedCover == 1) {
                FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                @SuppressLint("InflateParams") View coverView = LayoutInflater.from(currentActivity).inflate(R.layout.layout_feed_background, null);
                coverView.setClickable(true);
                // The inflated mask is clickable, so touches behind the ad are consumed. The shared
                // mContainer2 is emptied and detached first, so a cover left by an earlier show is
                // replaced, not stacked.
                mContainer2.removeAllViews();
                hideCover();
                mContainer2.addView(coverView);
                currentActivity.addContentView(mContainer2, coverParams);
            }

            // The full-screen roll replaces both computed dimensions.
            layoutParams = new FrameLayout.LayoutParams(FeedAdHelper5.isOpenCover ? FrameLayout.LayoutParams.MATCH_PARENT : ymWidth, FeedAdHelper5.isOpenCover ? FrameLayout.LayoutParams.MATCH_PARENT : ymHeight);
            // A positive iX gives a left margin of iX+1 dp and a negative one a right margin of
            // 1-iX dp; iY works the same for top and bottom, and zero centres that axis. For
            // example, iX=-20 and iY=50 give a right margin of 21 dp, a top margin of 51 dp and
            // top-end gravity.
            if (iX > 0 && iY > 0) {
                layoutParams.leftMargin = SizeUtils.dp2px(iX + 1);
                layoutParams.topMargin = SizeUtils.dp2px(iY + 1);
                layoutParams.gravity = Gravity.TOP;//左上
            } else if (iX < 0 && iY > 0) {
                layoutParams.rightMargin = SizeUtils.dp2px(1 - iX);
                layoutParams.topMargin = SizeUtils.dp2px(iY + 1);
                layoutParams.gravity = Gravity.TOP | Gravity.END;//右上
            } else if (iX > 0 && iY < 0) {
                layoutParams.leftMargin = SizeUtils.dp2px(iX + 1);
                layoutParams.bottomMargin = SizeUtils.dp2px(1 - iY);
                layoutParams.gravity = Gravity.BOTTOM | Gravity.START;//左下
            } else if (iX < 0 && iY < 0) {
                layoutParams.rightMargin = SizeUtils.dp2px(1 - iX);
                layoutParams.bottomMargin = SizeUtils.dp2px(1 - iY);
                layoutParams.gravity = Gravity.BOTTOM | Gravity.END;//右下
            } else if (iX == 0 && iY > 0) {
                layoutParams.topMargin = SizeUtils.dp2px(iY + 1);
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;//上
            } else if (iX == 0 && iY < 0) {
                layoutParams.bottomMargin = SizeUtils.dp2px(1 - iY);
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;//下
            } else if (iX > 0 && iY == 0) {
                layoutParams.leftMargin = SizeUtils.dp2px(iX + 1);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;//左
            } else if (iX < 0 && iY == 0) {
                layoutParams.rightMargin = SizeUtils.dp2px(1 - iX);
                layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;//右
            } else if (iX == 0 && iY == 0) {
                layoutParams.gravity = Gravity.CENTER;//中
            }
        }
        return layoutParams;
    }

    /**
     * A timeout runnable is armed before the show. If no callback has come when it runs, the ad
     * counts as shown: isLoaded is cleared, the showing flag is set, the cooldown starts from now,
     * and the flag is cleared again after AdConfig.showingTime().
     */
    private static void mAdShowAd(Activity currentActivity, int gravity, int horizontalMargin, int verticalMargin, int type, String paras, boolean isFailShowAgain) {
        LogUtils.d(TAG + "show.ad,and " + Constants.PREF_CAN_SHOW_AD);

        isCallBack = false;
        ThreadUtils.runOnUiThreadDelayed(() -> {
            if (!isCallBack) {
                isLoaded.set(false);
                FeedNativeConfig.setIsShowing(true);
                FeedNativeConfig.setShowTime(System.currentTimeMillis());
                XlabHelper.onEventCustom("AD_FEED_NATIVE_14_SHOW_FAIL", "AD_PARA_MSG", "调用展示广告后，回调返回超时");
                ThreadUtils.runOnUiThreadDelayed(() -> FeedNativeConfig.setIsShowing(false), AdConfig.showingTime());
            }
        }, AdConfig.getShowCallBackTimeout());

        // Any show callback sets isCallBack, so the pending timeout runnable does nothing.
        mAd.showAd(currentActivity, mContainer, paras, new AdShowListener() {
            @Override
            public void onShown() {
                long showCallbackTime = System.currentTimeMillis();
                LogUtils.d(TAG + "show.success" + ",ShownTime=" + showCallbackTime);
                isCallBack = true;

                isLoaded.set(false);
                FeedNativeConfig.setIsShowing(true);
                FeedNativeConfig.setShowTime(showCallbackTime);
                tryShowNum = 0;
                // With gravity 101 and iMore 1, isShowing stays false, so a later refresh show
                // does not hide this ad.
                if (gravity == 101 && iMore == 1) isShowing = false;
                else isShowing = true;
                XlabHelper.onEventCustom("AD_FEED_NATIVE_13_SHOW_SUCCESS");

                //显示的时候隐藏横幅和feed
                hideOtherAd();
            }

            @Override
            public void onClose() {
                LogUtils.d(TAG + "show.onClose");
                isCallBack = true;

                isLoaded.set(false);
                isShowing = false;
                FeedNativeConfig.setIsShowing(false);
                // hideAd() also schedules a reload after AdConfig.getLoadAgainCD().
                hideAd();
                //关闭的时候恢复横幅和feed
                showOtherAd();
                // Only AdBaseActivity is finished, so container mode leaves the game activity
                // open.
                finishADActivity(currentActivity);
            }

            @Override
            public void onRewarded() {
                LogUtils.d(TAG + "show.onRewarded");
                isCallBack = true;

                isLoaded.set(false);
                isShowing = false;
                FeedNativeConfig.setIsShowing(false);
                //关闭的时候恢复横幅和feed
                showOtherAd();
            }

            @Override
            public void onError(String e) {
                LogUtils.e(TAG + "show.onError " + e);
                isCallBack = true;

                isLoaded.set(false);
                isShowing = false;
                FeedNativeConfig.setIsShowing(false);
                // No reload is scheduled here, because the branch below decides whether to load or
                // retry.
                hideAd(false);
                hideCover();
                uploadPlatform.uploadAdData(UploadEvent, "Show error", e);
                XlabHelper.onEventCustom("AD_FEED_NATIVE_14_SHOW_FAIL", "AD_PARA_MSG", e);

                if (e.contains("need load and show ad"))
                    loadAd(true, true, gravity, horizontalMargin, verticalMargin, type, paras);
                else
                    tryShowAgain(isNeedTryShowAgain, e, gravity, horizontalMargin, verticalMargin, type, paras, true);
                finishADActivity(currentActivity);
            }
        });
    }

    /**
     * Runs only while retries are enabled and tryShowNum is below tryMaxShowNum. A "not load"
     * error is retried after 1000 ms, other errors at once, each with isTry true so the reload
     * budget is kept.
     */
    private static void tryShowAgain(boolean isTryAgain, String msg, int gravity, int horizontalMargin, int verticalMargin, int type, String paras, boolean isTry) {
        if (isTryAgain && tryShowNum < tryMaxShowNum) {
            tryShowNum++;
            LogUtils.e(TAG + "show." + msg + " error.try again." + tryShowNum);
            if (msg.equals("not load"))
                ThreadUtils.runOnUiThreadDelayed(() -> showAd(gravity, horizontalMargin, verticalMargin, type, paras, true), 1000);
            else
                showAd(gravity, horizontalMargin, verticalMargin, type, paras, true);
        }
    }

    public static void hideAd() {
        hideAd(true);
    }

    /**
     * Clears the showing flag, destroys the ad, detaches the container and the cover, and with
     * isNeedReload true schedules a plain preload after AdConfig.getLoadAgainCD().
     */
    public static void hideAd(boolean isNeedReload) {
        LogUtils.d(TAG + "load. ad,hide");
        FeedNativeConfig.setIsShowing(false);
        if (mAd != null) {
            // The ad object and its loaded flag are dropped after hiding, so the next load or show
            // creates a new FeedAd.
            mAd.destroy();
            mAd = null;
            isLoaded.set(false);
        }
        if (mContainer.getParent() != null) {
            LogUtils.d(TAG + "load. ad,clean Container parent child");
            ((ViewGroup) mContainer.getParent()).removeView(mContainer);
        }
        isShowing = false;
        hideCover();
        //重新加载feed
        if (isNeedReload) {
            ThreadUtils.runOnUiThreadDelayed(() -> loadAd(), AdConfig.getLoadAgainCD());
        }
    }

    /**
     * Hides the other feed ad and the banner only in landscape, and only while the feed is marked
     * as showing.
     */
    public static void hideOtherAd() {
        if (FeedNativeConfig.isNeedHideBanner()) {
            if (FeedNativeConfig.getIsShowing()) {
                //only land show
                if (!AdUtils.isPortrait()) {
                    LogUtils.d(TAG + "gone banner");
                    FeedAdHelper4.goneAd();
                    BannerAdHelper.goneAd();
                }
            }
        }
    }


    /**
     * Restores them in landscape without checking the showing flag.
     */
    public static void showOtherAd() {
        if (FeedNativeConfig.isNeedHideBanner()&&!AdUtils.isPortrait()) {
            LogUtils.d(TAG + "visibleAd banner");
            FeedAdHelper4.visibleAd();
            BannerAdHelper.visibleAd();
        }
    }

    private static void hideCover() {
        if (mContainer2.getParent() != null) {
            LogUtils.d(TAG + "load.hide cover");
            ((ViewGroup) mContainer2.getParent()).removeView(mContainer2);
        }
    }

    private static void finishADActivity(Activity currentActivity) {
        if (currentActivity != null && currentActivity.getClass().getName().equals("com.gallavik.ui.AdBaseActivity"))
            currentActivity.finish();
    }

    /**
     * The same roll as in setmAdUI, except that it also sets isOpenCover to false when feed_cover
     * is not 1.
     */
    private static void openCover() {
        isNeedAllScreen = SPUtils.getInt("feed_cover", 0);
        if (isNeedAllScreen == 1) {
            int chance = SPUtils.getInt("feed_cover_chance", 0);
            int rand = (int) (Math.random() * 100);
            if (rand > chance) {
                LogUtils.d(TAG + "isNeedAllScreen close");
                FeedAdHelper5.isOpenCover = false;
            } else {
                LogUtils.d(TAG + "isNeedAllScreen open");
                FeedAdHelper5.isOpenCover = true;
            }
        } else {
            LogUtils.d(TAG + "isNeedAllScreen is " + isNeedAllScreen);
            FeedAdHelper5.isOpenCover = false;
        }
    }
    public static void loadAd(boolean needShow, boolean isTry, int gravity, int horizontalMargin, int verticalMargin, int type, String paras, boolean isFromShow) {
        // Calls with isFromShow false return at once, so every real load reaches this point from
        // inside this class.
        if (!isFromShow) return;
        String loadTag = TAG + "load.";
        LogUtils.d(loadTag + "isTry=" + (isTry));
        // A fresh load restarts the retry count; a retry keeps it.
        tryLoadNum = (isTry ? tryLoadNum : 0);

        try {
            if (!AdUtils.canLoadAd(loadTag, Constants.PREF_CAN_SHOW_AD))
                return;
            long nowTime = System.currentTimeMillis();
            // The first creation skips the throttle and the loading check. For an existing ad,
            // requests at t=0 and t=1500 ms mean the second one is dropped.
            if (mAd == null) mAd = new FeedAd();
            else {
                //avoid time too frequent
                if (nowTime - mAdLoadingTime < 2000) return;
                if (FeedNativeConfig.getIsLoading()) {
                    LogUtils.d(TAG + "load.is loading,return");
                    return;
                }
            }

            if (FeedNativeConfig.getIsShowing()) {
                LogUtils.e(TAG + "load.is showing,return");
                return;
            }

            // Both are set before the request, and every listener callback clears the loading flag
            // again.
            mAdLoadingTime = nowTime;
            FeedNativeConfig.setIsLoading(true);
            // The listener carries this request's show parameters so that a successful load can
            // call showAd with them.
            mAd.loadAd(new FeedAdHelper5LoadListener(needShow, gravity, horizontalMargin, verticalMargin, type, paras, isTry));

            XlabHelper.onEventCustom(Constants.AD_FEED_NATIVE_06_LOAD_REQUEST);
        } catch (Exception e) {
            LogUtils.e(TAG + "load.error，e=" + e);
            uploadPlatform.uploadAdData(UploadEvent, "Load error", e.toString());
        }
    }
}
