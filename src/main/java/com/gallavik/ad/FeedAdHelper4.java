/*
 * Loads and shows a single feed banner ad inside one shared FrameLayout that is laid over the
 * current activity. loadAd checks AdUtils.canShowAd2, creates the FeedAd if needed and starts a
 * load whose result goes to FeedLoadListener. That listener may call showAd, or tryLoadAgain on
 * failure. showAd stores its request in static fields and passes a chain of gates. It then
 * attaches the container and calls FeedAd.showAd, whose callbacks update isLoaded and the
 * FeedBannerConfig showing state. All state is static and shared by every caller, and retries,
 * waits and refreshes are posted through ThreadUtils.runOnUiThreadDelayed.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gallavik.Constants;
import com.gallavik.Xlab;
import com.gallavik.XlabHelper;
import com.gallavik.backstage.jsondata.AdConfig;
import com.gallavik.backstage.jsondata.FeedBannerConfig;
import com.gallavik.backstage.jsondata.FeedNativeConfig;
import com.gallavik.backstage.jsondata.NativeConfig;
import com.gallavik.backstage.uploadPlatform;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.spot.SpotAnalysis;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.SizeUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class FeedAdHelper4 {
    private static final String TAG = "FeedBannerAdHelper.";
    /**
     * Event name given to uploadPlatform.uploadAdData when a show fails.
     */
    private static final String UploadEvent = "FeedBanner";
    /**
     * Single ad instance shared by loading and showing. loadAd and showAd create it lazily, and
     * hideAd destroys it and sets it to null, so the next load starts with a new FeedAd.
     */
    private static FeedAd mAd;
    private static long mAdLoadingTime;
    /**
     * Holds the needShow of the latest loadAd call. FeedLoadListener.onLoaded shows the ad if this
     * or its own needShow is true, then clears it.
     */
    static boolean mNeedShow = false;
    /**
     * These fields hold the parameters of the latest showAd call, including rejected ones.
     * onLoaded reuses them, together with its own JSON, to show once a load succeeds.
     */
    static boolean mIsTry;
    static int mGravity;
    static int mHorizontalMargin;
    static int mVerticalMargin;
    static int mType;
    static String mParas;
    /**
     * JSON of the latest showAd call. A scheduled refresh acts only if this still equals the JSON
     * it was scheduled with.
     */
    private static JSONObject mJSONObject;
    /**
     * One container for every show, created with the app context when the class loads. The ad
     * renders into it, and it is moved to whichever activity shows it.
     */
    private static final ViewGroup mContainer = new FrameLayout(Xlab.getContext());

    public static void loadAd() {
        loadAd(false, false);
    }

    public static void loadAd(boolean needShow, boolean useLastId) {
        // Defaults are an empty JSON object, zero gravity and margins, spot type and paras "0".
        loadAd(needShow, useLastId, new JSONObject(), 0, 0, 0, TYPE_SPOT, "0", true);
    }

    public static void loadAd(boolean needShow, boolean useLastId, int gravity, int horizontalMargin, int verticalMargin, int type, String paras) {
        loadAd(needShow, useLastId, new JSONObject(), gravity, horizontalMargin, verticalMargin, type, paras, true);
    }

    /**
     * canShowAd2 must return exactly the string "true"; any other value is sent as the failure
     * reason. Here useLastId only shapes the log tag.
     */
    public static void loadAd(boolean needShow, boolean useLastId, JSONObject jsonObject, int gravity, int horizontalMargin, int verticalMargin, int type, String paras, boolean tenMinute) {
        String tag = TAG + needShow + ".useLastId=" + useLastId + ".";
        String canShowAd = AdUtils.canShowAd2(tag, "FeedAd4");
        if (!canShowAd.equals("true")) {
            XlabHelper.onEventCustom("AD_FEED_BANNER_06_LOAD_ERROR", "AD_PARA_MSG", "noMatch," + canShowAd);
            return;
        }

        if (mAd == null) {
            mAd = new FeedAd();
        }

        // The ad type is set on the FeedAd class, not on this instance, before each load and each
        // show.
        FeedAd.setType(FeedAd.TYPE_FEED_SPECIAL_AD_PLAN_C);

        LogUtils.d(tag + "load.start");
        // Set before the load starts so that onLoaded sees it even if the load finishes at once.
        mNeedShow = needShow;
        mAdLoadingTime = System.currentTimeMillis();
        XlabHelper.onEventCustom("AD_FEED_BANNER_05_LOAD_START");
        // The listener carries this request's parameters, so a failure can retry with them.
        mAd.loadAd(AdUtils.splicingFeedData4(), new FeedLoadListener(needShow, jsonObject, gravity, horizontalMargin, verticalMargin, type, paras));
    }

    /**
     * Retries only when AdConfig enables it (needTry == 1) and tryLoadNum is below getTryMaxLoad;
     * a successful load resets the count to zero. Each retry is posted after getTryLoadCD, inverts
     * useLastId and uses the seven-argument loadAd, so it loads with a new empty JSONObject.
     * FeedLoadListener always passes true, so its retries run with useLastId false. Example: with
     * a max of 2, two failures in a row schedule two retries, and a third failure stops.
     */
    static void tryLoadAgain(boolean needShow, boolean useLastId, int gravity, int horizontalMargin, int verticalMargin, int type, String paras) {
        int needTry = AdConfig.getNeedTry();
        int maxNum = AdConfig.getTryMaxLoad();
        int timeCD = AdConfig.getTryLoadCD();
        if (needTry == 1 && tryLoadNum < maxNum) {
            tryLoadNum++;
            if (!useLastId) {
                LogUtils.e(TAG + "load error.use last id try load " + tryLoadNum);
                ThreadUtils.runOnUiThreadDelayed(() -> loadAd(needShow, true, gravity, horizontalMargin, verticalMargin, type, paras), timeCD);
            } else {
                LogUtils.e(TAG + "load error.try load " + tryLoadNum);
                ThreadUtils.runOnUiThreadDelayed(() -> loadAd(needShow, false, gravity, horizontalMargin, verticalMargin, type, paras), timeCD);
            }
        }
    }

    /**
     * onLoaded sets this true, and any show callback or the callback watchdog sets it false.
     * Together with mAd.isLoaded() it decides isAdLoaded.
     */
    static final AtomicBoolean isLoaded = new AtomicBoolean();

    static int tryLoadNum = 0;

    /**
     * showLoadNum counts showAd calls that found no loaded ad. While it is below showMaxLoadNum,
     * such a call loads with show-on-load. It is reset by a fresh (non-reshow) request and
     * whenever an ad is ready.
     */
    public static int showMaxLoadNum = 1;
    private static int showLoadNum = 0;
    /**
     * tryShowAgain retries a failed show only when isNeedTryShowAgain is true and tryShowNum is
     * below tryMaxShowNum.
     */
    public static boolean isNeedTryShowAgain = false;
    public static int tryMaxShowNum = 1;
    private static int tryShowNum = 0;
    /**
     * Spot requests obey the game cooldown in showAd. Refresh requests may replace a banner that
     * is already showing.
     */
    public static int TYPE_SPOT = 0;//打点
    public static int TYPE_TIMER = 1;//定时
    public static int TYPE_REFRESH = 2;//刷新
    public static int waitMaxTime = 0;
    /**
     * Lets the reshow delayed by iRefresh run once for non-refresh types; refresh types run it
     * every time.
     */
    private static boolean isFirstStartRefresh = true;
    static private int iType = 0;
    static private int iX = 0;
    static private int iY = 0;
    static private int iH = 0;
    static private int iW = 0;
    static private int iRefresh = 0;
    static private int iMore = 0;

    /**
     * Polls once a second until the current activity is the Unity activity and then shows. It
     * gives up after 50 polls, about 50 seconds, and resets the counter so a later request waits
     * afresh. The counter is shared, so overlapping waits draw on the same budget.
     */
    private static void waitAd(JSONObject jsonObject, int gravity, int horizontalMargin, int verticalMargin, int type, String paras) {
        Activity activity = ActivityLifecycleTracker.getCurrentActivity();
        if (activity != null && activity.getClass().getName().equals(AppUtils.getUnityActivityName())) {
            waitMaxTime = 0;
            // Sent as a reshow, so showLoadNum keeps its count from the original request.
            ThreadUtils.runOnUiThreadDelayed(() -> showAd(jsonObject, gravity, horizontalMargin, verticalMargin, type, paras, true), 1);
        } else {
            if (waitMaxTime < 50) {
                waitMaxTime++;
                ThreadUtils.runOnUiThreadDelayed(() -> waitAd(jsonObject, gravity, horizontalMargin, verticalMargin, type, paras), 1000);
            } else {
                LogUtils.d(TAG + "wait ad timeout");
                waitMaxTime = 0;
            }
        }
    }

    /**
     * After any show callback this is false until the next onLoaded, even if the FeedAd itself
     * still reports loaded.
     */
    public static boolean isAdLoaded() {
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    public static void showAd(int gravity, int horizontalMargin, int verticalMargin) {
        showAd(gravity, horizontalMargin, verticalMargin, TYPE_SPOT, "0");
    }

    public static void showAd(int gravity, int horizontalMargin, int verticalMargin, int type) {
        showAd(gravity, horizontalMargin, verticalMargin, type, "0");
    }

    public static void showAd(int gravity, int horizontalMargin, int verticalMargin, int type, String paras) {
        showAd(gravity, horizontalMargin, verticalMargin, type, paras, false);
    }

    public static void showAd(int gravity, int horizontalMargin, int verticalMargin, int type, String paras, boolean isReshow) {
        showAd(new JSONObject(), gravity, horizontalMargin, verticalMargin, type, paras, isReshow);
    }

    /**
     * jsonstr is parsed with AdUtils.StringToJson. Margins are zero and paras is empty, so
     * position and size come only from the JSON.
     */
    public static void showAd(int gravity, String jsonstr, boolean isReshow) {
        showAd(AdUtils.StringToJson(TAG, jsonstr), gravity, 0, 0, TYPE_SPOT, "", isReshow);
    }

    public static void showAd(int gravity, JSONObject jsonObject, boolean isReshow) {
        showAd(jsonObject, gravity, 0, 0, TYPE_SPOT, "", isReshow);
    }

    /**
     * Stores the request, then passes gates that each return early: canShowAd2, a current
     * activity, the game activity (otherwise waitAd), the spot cooldown, a banner already showing,
     * and a loaded ad. Only after that does it attach the container and show.
     */
    public static void showAd(JSONObject jsonObject, int gravity, int horizontalMargin, int verticalMargin,
                              int type, String paras, boolean isReshow) {
        LogUtils.d(TAG + "show.gravity=" + gravity + ",horizontalMargin=" + horizontalMargin
                + ",verticalMargin=" + verticalMargin + ",type=" + type + ",paras" + paras + ",jsonObject=" + jsonObject);
        XlabHelper.onEventCustom("AD_FEED_BANNER_09_EXE");
        mJSONObject = jsonObject;
        mGravity = gravity;
        mHorizontalMargin = horizontalMargin;
        mVerticalMargin = verticalMargin;
        mType = type;
        mParas = paras;
        mIsTry = isReshow;
        // A fresh request resets the miss counter. Reshows from retries, waits and refreshes keep
        // it, which limits load-and-show attempts per request.
        if (!isReshow) {
            showLoadNum = 0;
        }

        String canShowAd = AdUtils.canShowAd2(TAG, "FeedAd4");
        if (!canShowAd.equals("true")) {
            XlabHelper.onEventCustom("AD_FEED_BANNER_11_EXE_FAIL", "AD_PARA_MSG", "noMatch," + canShowAd);
            return;
        }

        Activity activity = ActivityLifecycleTracker.getCurrentActivity();
        if (activity == null) {
            LogUtils.d(TAG + "load.currentActivity is null,return");
            XlabHelper.onEventCustom("AD_FEED_BANNER_11_EXE_FAIL", "AD_PARA_MSG", "currentActivity is null");
            return;
        }
        // waitAd polls and later calls back here as a reshow once the game activity is current.
        if (!AdUtils.isGameActivity()) {
            LogUtils.d(TAG + "show.currentActivity is not game activity,wait ad.\ngame activity is" + AppUtils.getUnityActivityName() + "\ncurrentActivity is " + activity);
            waitAd(jsonObject, gravity, horizontalMargin, verticalMargin, type, paras);
            XlabHelper.onEventCustom("AD_FEED_BANNER_11_EXE_FAIL", "AD_PARA_MSG", "is not game activity,wait");
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        if (mAd == null) {
            mAd = new FeedAd();
        }

        FeedAd.setType(FeedAd.TYPE_FEED_SPECIAL_AD_PLAN_C);

        // Example: with cd 30000 ms and the last show 12000 ms ago, interval 12000 < 30000, so the
        // call is dropped.
        if (type == TYPE_SPOT) {
            long openTime = FeedBannerConfig.getShowTime();
            long cd = FeedBannerConfig.getGameCD();
            long interval = currentTimeMillis - openTime;
            if (interval < cd) {
                LogUtils.d(TAG + "show.Interval too short,umeng set cd is " + cd + "ms,and now interval is " + interval + "ms");
                XlabHelper.onEventCustom("AD_FEED_BANNER_11_EXE_FAIL", "AD_PARA_MSG", "intervalCD");
                return;
            }
        }
        // With refresh off, a banner that is showing blocks new requests except refresh ones. A
        // refresh first calls hideAd, which sets mAd to null, so isAdLoaded is false and the call
        // falls through to the load branch below.
        if (!FeedBannerConfig.getIsOpenRefresh() && FeedBannerConfig.getIsShowing()) {
            if (type != TYPE_REFRESH) {
                LogUtils.d(TAG + "show.showing");
                return;
            } else {
                LogUtils.d(TAG + "show.refresh");
                hideAd();
            }
        }

        if (!isAdLoaded()) {
            XlabHelper.onEventCustom("AD_FEED_BANNER_11_EXE_FAIL", "AD_PARA_MSG", "is not load");
            //判断播放次数
            boolean isLoadNow = false;
            // Show-on-load is possible only with must-show on or caching off, and only while
            // showLoadNum < showMaxLoadNum. With the default max of 1, the first miss loads and
            // shows, and later misses only load.
            if (FeedBannerConfig.getIsMustShow() || !FeedBannerConfig.getIsOpenCache()) {
                isLoadNow = showLoadNum < showMaxLoadNum;
            }
            showLoadNum++;
            if (isLoadNow) {
                LogUtils.d(TAG + "show.Is unload,goto load");
                loadAd(true, false, jsonObject, gravity, horizontalMargin, verticalMargin, type, paras, true);
            } else {
                LogUtils.d(TAG + "show.Is unload,return");
                loadAd(false, false, jsonObject, gravity, horizontalMargin, verticalMargin, type, paras, true);
            }
            return;
        } else {
            showLoadNum = 0;
        }
        // When iRefresh is at least 5, a reshow with the same arguments is posted after iRefresh
        // seconds. It runs for refresh-type requests and, for other types, only the first time.
        if (iRefresh >= 5) {
            ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                public void run() {
                    if (isFirstStartRefresh || type == TYPE_REFRESH) {
                        isFirstStartRefresh = false;
                        showAd(jsonObject, gravity, horizontalMargin, verticalMargin, type, paras, isReshow);
                    }
                }
            }, 1000L * iRefresh);
        }
        if (FeedBannerConfig.getIsOpenRefresh()) {
            // The delay is getRefreshCD plus a random 0 to 9 seconds; for example, a CD of 30 and
            // an offset of 7 give 37 s.
            int offset = (int) (Math.random() * 10);
            int time = FeedBannerConfig.getRefreshCD() + offset;
            LogUtils.d(TAG + "show ad,open refresh " + time);
            ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                public void run() {
                    LogUtils.d(TAG + "show ad,refresh " + FeedBannerConfig.getIsShowing());
                    // Acts only if the banner is still showing and no showAd with other JSON has
                    // replaced this request. It then reshows a loaded ad or loads with
                    // show-on-load.
                    if (FeedBannerConfig.getIsShowing()) {
                        if (mJSONObject.equals(jsonObject)) {
                            if (isAdLoaded()) {
                                LogUtils.d(TAG + "show ad,refresh show");
                                showAd(jsonObject, gravity, horizontalMargin, verticalMargin, type, paras, isReshow);
                            } else {
                                LogUtils.d(TAG + "show ad,refresh load");
                                loadAd(true, false, jsonObject, gravity, horizontalMargin, verticalMargin, type, paras, true);
                            }
                        }
                    }
                }
            }, 1000L * time);
        }

        // The size comes from getAdSize, and the margins are taken only from the JSON;
        // horizontalMargin and verticalMargin are not applied here.
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(getAdSize(jsonObject, "width"), getAdSize(jsonObject, "height"));
        adParams.gravity = gravity;
        setAdMargins(jsonObject, adParams);
        // A view can have only one parent, so the container is detached from its last activity
        // before addContentView.
        if (mContainer.getParent() != null) {
            LogUtils.d(TAG + "show ad,clean Container parent child");
            ((ViewGroup) mContainer.getParent()).removeView(mContainer);
        }
        activity.addContentView(mContainer, adParams);

        LogUtils.d(TAG + "show ad,and " + Constants.PREF_CAN_SHOW_AD);
        XlabHelper.onEventCustom("AD_FEED_BANNER_10_EXE_SUCCESS");
        XlabHelper.onEventCustom("AD_FEED_BANNER_12_SHOW", "AD_PARA_MSG", AdUtils.timeInterval("AD_FEED_BANNER_12_SHOW"));
        // The watchdog starts before the show call so that a callback arriving at once still
        // clears its flag.
        checkBackTimeout();
        mAd.showAd(activity, mContainer, paras, new AdShowListener() {
            @Override
            public void onShown() {

                LogUtils.d(TAG + "show.onShown");
                isLoaded.set(false);
                isCallBack = true;
                // This time feeds the spot cooldown. otherShowing may clear the showing flag again
                // just after it is set here.
                FeedBannerConfig.setShowTime(System.currentTimeMillis());
                FeedBannerConfig.setIsShowing(true);
                otherShowing(gravity);
                XlabHelper.onEventCustom("AD_FEED_BANNER_03_SHOW_SUCCESS");
                if (type == TYPE_SPOT) {
                    SPUtils.put("FEED_SHOW_TIME", System.currentTimeMillis());
                }
                hideOtherAd();
            }

            @Override
            public void onClose() {
                LogUtils.d(TAG + "show.onClose");
                isLoaded.set(false);
                isCallBack = true;
                FeedBannerConfig.setIsShowing(false);
                //全关闭
                hideAd();
            }

            @Override
            public void onRewarded() {
                LogUtils.d(TAG + "show.onRewarded");
                isLoaded.set(false);
                isCallBack = true;
                // A reward leaves the banner marked as showing.
                FeedBannerConfig.setIsShowing(true);
            }

            @Override
            public void onError(String error) {
                LogUtils.e(TAG + "show.onError" + error);
                isLoaded.set(false);
                isCallBack = true;
                FeedBannerConfig.setIsShowing(false);
                uploadPlatform.uploadAdData(UploadEvent, "Show error", error);

                XlabHelper.onEventCustom("AD_FEED_BANNER_14_SHOW_FAIL", "AD_PARA_MSG", error);
                // An error containing this text starts a show-on-load with useLastId true. Other
                // errors go to tryShowAgain, which does nothing while isNeedTryShowAgain keeps its
                // default of false.
                if (error.contains("need load and show ad")) {
                    loadAd(true, true, gravity, horizontalMargin, verticalMargin, type, paras);
                } else {
                    tryShowAgain(jsonObject, isNeedTryShowAgain, error, gravity, horizontalMargin, verticalMargin, type, paras, true);
                }
            }
        });
    }

    /**
     * checkBackTimeout clears this and every show callback sets it; the watchdog reads it.
     */
    private static boolean isCallBack = false;

    /**
     * If no show callback arrives within getShowCallBackTimeout, the ad is treated as shown:
     * isLoaded is cleared, showing and show time are set, and a failure event is sent.
     */
    private static void checkBackTimeout() {
        isCallBack = false;
        ThreadUtils.runOnUiThreadDelayed(() -> {
            if (!isCallBack) {
                isLoaded.set(false);
                FeedBannerConfig.setIsShowing(true);
                FeedBannerConfig.setShowTime(System.currentTimeMillis());
                XlabHelper.onEventCustom("AD_FEED_BANNER_14_SHOW_FAIL", "AD_PARA_MSG", "调用展示广告后，回调返回超时");
            }
        }, AdConfig.getShowCallBackTimeout());
    }


    /**
     * The isNeedTryShowAgain parameter hides the static field of the same name; the one caller
     * passes the field. Only this method increments tryShowNum.
     */
    private static void tryShowAgain(JSONObject jsonObject, boolean isNeedTryShowAgain, String error, int gravity, int horizontalMargin, int verticalMargin, int type, String paras, boolean isReshow) {
        if (isNeedTryShowAgain && tryShowNum < tryMaxShowNum) {
            tryShowNum++;
            LogUtils.e(TAG + "show." + error + " error.try again." + tryShowNum);
            showAd(jsonObject, gravity, horizontalMargin, verticalMargin, type, paras, true);
        }
    }

    public static void hideAd() {
        hideAd(true);
    }

    /**
     * Destroys and drops mAd, so the next load or show creates a new FeedAd. With needLoad, a
     * default load that does not show is posted after getLoadAgainCD.
     */
    public static void hideAd(boolean needLoad) {
        LogUtils.d(TAG + "show ad,hide");
        if (mAd != null) {
            mAd.destroy();
            mAd = null;
        }
        if (mContainer.getParent() != null) {
            LogUtils.d(TAG + "show ad,clean Container parent child");
            ((ViewGroup) mContainer.getParent()).removeView(mContainer);
        }
        FeedBannerConfig.setIsShowing(false);
        if (needLoad) {
            ThreadUtils.runOnUiThreadDelayed(() -> loadAd(), AdConfig.getLoadAgainCD());
        }
    }

    /**
     * Hides the container without destroying the ad or changing FeedBannerConfig's showing flag,
     * and visibleAd undoes it. Once hideAd has cleared mAd, both do nothing.
     */
    public static void goneAd() {
        if (mAd != null) {
            mContainer.setVisibility(View.GONE);
        }
    }

    public static void visibleAd() {
        if (mAd != null) {
            LogUtils.d(TAG + "visibleAd");
            mContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For gravity 101, when iMore is 1 and the promo channel is not "huawei", this clears the
     * showing flag right after onShown. The showing gate in showAd and the refresh check then see
     * no banner showing.
     */
    private static void otherShowing(int gravity) {

        if (gravity == 101) {
            if (iMore == 1 && !AppUtils.getPromoChannel().equals("huawei")) {
                FeedBannerConfig.setIsShowing(false);
                LogUtils.d(TAG + "show.onShown,otherShowing=false");
            }
        }

    }

    /**
     * Applies only in landscape: if FeedNativeConfig asks to hide banners and a feed native or
     * native ad is showing, the container becomes GONE.
     */
    public static void hideOtherAd() {
        if (FeedNativeConfig.isNeedHideBanner() && !AdUtils.isPortrait()) {
            if (FeedNativeConfig.getIsShowing() || NativeConfig.getIsShowing()) {
                goneAd();
            }
        }
    }

    /**
     * Width is MATCH_PARENT in portrait, otherwise 400 dp plus the JSON width. Height is 65
     * dp plus the JSON height. For example, a JSON height of 10 gives dp2px(75).
     */
    private static int getAdSize(JSONObject jsonObject, String sizeType) {
        int adWidth = SpotAnalysis.getSize(jsonObject, "width");
        int adHeight = SpotAnalysis.getSize(jsonObject, "height");
        int width = AdUtils.isPortrait() ? ViewGroup.LayoutParams.MATCH_PARENT : 400;
        if (AppUtils.getAdChannel().equals("sigmob")) {
        }
        // MATCH_PARENT is negative, so a portrait width skips the JSON width and the dp
        // conversion.
        if (width > 0) {
            width = SizeUtils.dp2px(width + adWidth);
        }
        int height = SizeUtils.dp2px(65 + adHeight);
        return sizeType.equalsIgnoreCase("width") ? width : height;
    }

    /**
     * A margin is applied only when getMargins returns zero or more, so a negative value leaves
     * that side at the default of zero.
     */
    private static void setAdMargins(JSONObject jsonObject, FrameLayout.LayoutParams adParams) {
        int top = SpotAnalysis.getMargins(jsonObject, "top");
        if (top >= 0) {
            LogUtils.d(TAG + "top=" + top);
            adParams.topMargin = top;
        }
        int bottom = SpotAnalysis.getMargins(jsonObject, "bottom");
        if (bottom >= 0) {
            LogUtils.d(TAG + "bottom=" + bottom);
            adParams.bottomMargin = bottom;
        }
        int left = SpotAnalysis.getMargins(jsonObject, "left");
        if (left >= 0) {
            LogUtils.d(TAG + "left=" + left);
            adParams.leftMargin = left;
        }
        int right = SpotAnalysis.getMargins(jsonObject, "right");
        if (right >= 0) {
            LogUtils.d(TAG + "right=" + right);
            adParams.rightMargin = right;
        }
    }


}
