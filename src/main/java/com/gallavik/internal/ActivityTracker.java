/*
 * Drives the launch path from the splash screen to the game activity: privacy consent,
 * permissions, SDK set-up, an optional splash ad, login and network checks. onActivityResumed
 * starts the flow for SplashActivity. The consent callback initialises the SDKs and calls loadAd,
 * which waits for OBB data and then calls loadSplashAd. Every ad outcome, the 12-second timeout
 * and the no-ad case end in launch, which runs its login and channel checks and then calls
 * gotoGame to start the game activity and finish the splash. All progress is kept in static
 * fields, so flags such as isGOEnd and enterGameFirst make later calls return early or do nothing.
 */
package com.gallavik.internal;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.gallavik.Config;
import com.gallavik.Constants;
import com.gallavik.Xlab;
import com.gallavik.XlabHelper;
import com.gallavik.ad.AdLoadListener;
import com.gallavik.ad.AdShowListener;
import com.gallavik.ad.AdUtils;
import com.gallavik.ad.FeedSplashAdHelper;
import com.gallavik.ad.SplashAd;
import com.gallavik.auth.Auth;
import com.gallavik.backstage.backstageControlMean;
import com.gallavik.game.GameSDK;
import com.gallavik.promo.PromoSDK;
import com.gallavik.ui.SplashActivity;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.NetCheckUtil;
import com.gallavik.utils.PermissionUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.ThreadUtils;
import com.gallavik.utils.TimeUtils;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Every member is static, so this state lasts for the whole process and is shared by every
 * activity instance that passes through it.
 */
public class ActivityTracker {

    private static final String TAG = "ActivityTracker.";
    /**
     * Hash code of the last SplashActivity instance handled; 0 until the first one resumes. It
     * stops a second resume of the same instance from restarting the flow.
     */
    private static final AtomicLong currentActivityHashCode = new AtomicLong(0);
    /**
     * Set while a splash ad request is in flight. Only the load callbacks clear it, not the show
     * callbacks.
     */
    private static final AtomicBoolean mAdLoading = new AtomicBoolean();

    private static Activity mActivity;
    /**
     * Cleared the first time the game activity resumes. The splash watchdog and the topon fallback
     * both stop once it is false.
     */
    private static boolean enterGameFirst = true;
    private static long SplashActivityFirstTime = 0, GameActivityFirstTime = 0;
    /**
     * Counts splash seconds in steps of 2. It starts at -2 so the first tick reports 0; ticks stop
     * once it reaches 60.
     */
    private static int checkIsInSplashNum = -2;
    /**
     * One-shot latch so the topon timeout fallback can fire only once.
     */
    private static boolean timeoutGotoGame = false;
    /**
     * Milliseconds after the splash appeared; mustGotoGame forces the game only after this much
     * time.
     */
    private static long SplashActivityMaxGameOverTime = 15000;
    /**
     * Milliseconds before the splash ad timeout runs checkIsGoEnd. The watchdog in checkIsInSplash
     * also uses it.
     */
    private static long adTimeOut = 12000;
    private static boolean isFirstLogin = true;
    private static int checkLoginMax = 5;
    private static int checkLoginNum = 0;
    /**
     * Set when the permission callback starts the SDK set-up. checkIsInSplash keeps ticking only
     * while this is true.
     */
    public static boolean isHavePrivacy = false;
    private static boolean isInit = false;
    /**
     * On the xiaomi_xiaomi channel, launch waits for this and isInit to both be true.
     */
    public static boolean isXiaomiInitEnd = false;
    private static boolean isLogin = false;
    /**
     * True once the splash has been handed off to the game, an ad splash activity or the feed
     * splash. The pending ad timeout then does nothing.
     */
    private static boolean isGOEnd = false;
    /**
     * Guards against stacking network dialogs. It is set only after show() returns and cleared by
     * either button.
     */
    private static boolean isShowingDialog = false;
    /**
     * Used only in the gotoGame report, to tell the first hand-off apart from later ones.
     */
    private static boolean isFirstGotoGame = true;

    /**
     * Runs the splash start-up once per SplashActivity instance and records the splash-to-game
     * time once per process. Every resumed activity, of any kind, is reported by name at the end.
     */
    public static void onActivityResumed(Activity activity) {
        String activityName = activity.getClass().getName();
        String unityGame = AppUtils.getUnityActivityName();
        if (activityName.equals("com.gallavik.ui.SplashActivity")) {
            if (currentActivityHashCode.get() == activity.hashCode()) {
                return;
            }
            LogUtils.d(TAG + "Show agreement");
            currentActivityHashCode.set(activity.hashCode());
            SplashActivityFirstTime = System.currentTimeMillis();
            ThreadUtils.runOnUiThreadDelayed(() -> XlabHelper.onEventCustom("SDK_ENTER_SPLASH", "AD_PARA_MSG", unityGame), 2100);
            showPrivacyAgreement(activity);
            checkIsInSplash(activity);
        }
        // Matches the game activity only on its first resume, which enterGameFirst ensures.
        if (activityName.equals(unityGame) && enterGameFirst) {
            int iTime = 0;
            enterGameFirst = false;
            GameActivityFirstTime = System.currentTimeMillis();
            if (SplashActivityFirstTime != 0) {
                // Whole seconds, truncated. Splash at t and game at t+3500 ms gives iTime 3, so
                // dTime becomes 1 ms. iTime stays 0 if no splash was seen.
                iTime = (int) ((GameActivityFirstTime - SplashActivityFirstTime) / 1000);
            }
            // report almost at once when the splash stage took longer than 2 seconds
            int dTime = 2100;
            if (iTime > 2) {
                dTime = 1;
            }
            LogUtils.d(TAG + "iTime=" + iTime + ",dTime=" + dTime);
            // Copy needed because iTime is reassigned above, so the lambda cannot capture it.
            int finalITime = iTime;
            ThreadUtils.runOnUiThreadDelayed(() -> {
                XlabHelper.onEventCustom("SDK_ENTER_GAME", "AD_PARA_MSG", finalITime + "");
            }, dTime);
            // Starts ad caching as soon as the game is first on screen.
            Xlab.cacheAd();
        }
        XlabHelper.onEventCustom("SDK_ACTIVITY_NAME", "AD_PARA_MSG", activityName);
    }

    /**
     * Watchdog that re-posts itself every 2 s while the game has not appeared and privacy has been
     * accepted. If isHavePrivacy is still false when it runs, nothing is scheduled and the loop
     * ends. Each tick reports the running seconds count.
     */
    private static void checkIsInSplash(Activity activity) {
        if (enterGameFirst) {
            // At most 30 ticks: the count goes 0, 2, … 60, and the check happens before each
            // increment.
            if (checkIsInSplashNum < 60 && isHavePrivacy) {
                checkIsInSplashNum = checkIsInSplashNum + 2;
                XlabHelper.onEventCustom("SDK_ENTER_TIME", "AD_PARA_MSG", checkIsInSplashNum + "");
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    checkIsInSplash(activity);
                }, 2000);
                LogUtils.d(TAG + "checkIsInSplash " + checkIsInSplashNum);
                // Falls back to the game once the seconds on the splash pass adTimeOut plus one
                // second (milliseconds on both sides: the tick after 13 s, at 14 s).
                if (adTimeOut + 1000 < checkIsInSplashNum * 1000L) {
                    if (!timeoutGotoGame) {
                        timeoutGotoGame = true;
                        // The forced hand-off applies only to the topon ad channel, and not after
                        // SplashActivity has marked itself game-over.
                        if (AppUtils.isThisAdChannel("topon")) {
                            if (enterGameFirst) {
                                if (!SplashActivity.SPLASH_ACTIVITY_IS_GAMEOVER) {
                                    XlabHelper.onEventCustom("SDK_ENTER_MSG", "AD_PARA_MSG", "topon timeout goto game");
                                    gotoGame(activity, AppUtils.getUnityActivityName());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Forces the game when more than SplashActivityMaxGameOverTime (15 s) has passed since the
     * splash appeared and the given name is the game activity. For example, at 16 s with
     * activityName equal to unityGame it calls gotoGame.
     */
    private static void mustGotoGame(Activity activity, String activityName, String unityGame) {
        boolean higherTime = (System.currentTimeMillis() - SplashActivityFirstTime > SplashActivityMaxGameOverTime);
        boolean isUnityActivity = activityName.equals(unityGame);
        if (higherTime && isUnityActivity) {
            LogUtils.d(TAG + "SplashActivity不应该出现第二次，执行gotoGame");
            gotoGame(activity, AppUtils.getUnityActivityName());
        }
    }

    /**
     * agreement privacy
     *
     * @param activity
     */
    private static void showPrivacyAgreement(Activity activity) {
        // Everything after consent runs inside the agreement callback, so the SDKs are not
        // initialised until the user agrees.
        PrivacyAgreement.showPrivacyAgreement(() -> {
            LogUtils.d(TAG + "Agreement privacy");
            ThreadUtils.runOnUiThreadDelayed(() -> XlabHelper.onEventCustom("SDK_ENTER_MSG", "AD_PARA_MSG", "Agreement privacy"), 2100);
            String[] permissions = {};

            // "is_first" defaults to true and is cleared right away. Storage permissions can
            // therefore be asked for only on the first consented launch; later launches pass an
            // empty array.
            boolean isFirst = SPUtils.getBoolean("is_first", true);
            LogUtils.d(TAG + "Show Permission is " + isFirst);
            if (isFirst) {
                SPUtils.put("is_first", false);
                boolean[] mayRequestStorage = {true};
                // Storage is requested only when PromoSDK.doNotRequestLocationPermission() returns
                // true and GameSDK.checkObb() reports OBB use.
                if (!PromoSDK.doNotRequestLocationPermission()) {
                    mayRequestStorage[0] = false;
                }
                if (mayRequestStorage[0]) {
                    if (GameSDK.checkObb()) {
                        LogUtils.d(TAG + "Request permission");
                        permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    } else {
                        LogUtils.d(TAG + "Permission is null");
                    }
                }
                LogUtils.d(TAG + "permissions=" + Arrays.toString(permissions));
            }
            // The callback ignores the permission result, so set-up goes on whether or not the
            // user granted anything.
            PermissionUtils.request(activity, permissions, result -> {
                LogUtils.d(TAG + "onRequestPermissionsResult");
                // Set first so the splash watchdog sees consent. The SDK initialisers run in this
                // order, then loadAd.
                isHavePrivacy = true;
                PromoSDK.init(activity.getApplicationContext());
                Xlab.initUmeng(activity.getApplicationContext());
                Xlab.initAdSDK(activity.getApplicationContext());
                Xlab.initEvent(activity.getApplicationContext());
                Auth.init(activity.getApplicationContext());
                saveDebugId(activity);

                GameSDK.init(activity.getApplicationContext());
                loadAd(activity);
                // Set last. launch on the xiaomi_xiaomi channel polls until this flag and
                // isXiaomiInitEnd are both true.
                isInit = true;
            });
        });
    }

    /**
     * Stores the device's ANDROID_ID under the "debugId" preference and logs it.
     */
    private static void saveDebugId(Activity activity) {
        //save androidId
        String id = Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        SPUtils.put("debugId", id);
        LogUtils.d(true, TAG + "androidId=" + id);
    }

    /**
     * Re-checks every second while OBB data is expected (checkObb or Config.USE_OBB containing
     * "true") but checkObbEnd is still false. With no OBB it goes straight to the splash ad.
     */
    private static void loadAd(Activity activity) {
        if ((GameSDK.checkObb() || Config.USE_OBB.contains("true")) && !GameSDK.checkObbEnd()) {
            LogUtils.d(TAG + "Obb is not ready");
            ThreadUtils.runOnUiThreadDelayed(() -> {
                loadAd(activity);
            }, 1000);
        } else {
            loadSplashAd(activity);
        }
    }

    /**
     * Picks one of four splash paths: no ad, an ad splash activity, the feed splash, or a
     * full-screen splash ad loaded here. Every failure path falls back to launch.
     */
    private static void loadSplashAd(Activity activity) {
        LogUtils.d(TAG + "Show splash AD");
        try {
            boolean canShowAd = canShowSplashAd();
            // An AD_ID_SPLASH of zero or one character counts as "no splash ad". The game then
            // starts after 2 s.
            if (Config.AD_ID_SPLASH.length() <= 1 || !canShowAd) {
                LogUtils.d(TAG + "不需要开屏，2秒后进入游戏");
                ThreadUtils.runOnUiThreadDelayed(() -> XlabHelper.onEventCustom("SDK_ENTER_MSG", "AD_PARA_MSG", "Not splash ad"), 2100);
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    launch(activity);
                }, 2000);
                return;
            }
            LogUtils.d(TAG + "Splash count down " + adTimeOut);
            // Posted before the branches below, so it also fires after the activity has been
            // finished. isGOEnd, set on those paths and in launch, makes that late call do
            // nothing.
            ThreadUtils.runOnUiThreadDelayed(() -> {
                XlabHelper.onEventCustom("SDK_ENTER_MSG", "AD_PARA_MSG", "Splash timeout");
                checkIsGoEnd(activity);
            }, adTimeOut);
            //如果存在广告SplashActivity,那么直接关闭 并开启所有广告
            if (isGotoAdActivity(activity)) {
                LogUtils.d(TAG + "goto ad splash activity");
                XlabHelper.onEventCustom("SDK_ENTER_MSG", "AD_PARA_MSG", "Use ad splash activity");
                isGOEnd = true;
                activity.finish();
                return;
            }
            //如果存在猜你喜欢,那么直接开猜你喜欢并关闭本界面
            boolean isShowFeedSplash = SPUtils.getInt("is_show_feed_splash", 0) == 1;
            if (isShowFeedSplash) {
                LogUtils.d(TAG + "Launch.goto feed splash");
                FeedSplashAdHelper.setGotoActivity(AppUtils.getUnityActivityName());
                ThreadUtils.runOnUiThreadDelayed(() -> FeedSplashAdHelper.showAd(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0), 100);
                XlabHelper.onEventCustom("SDK_ENTER_MSG", "AD_PARA_MSG", "Use feed splash activity");
                isGOEnd = true;
                activity.finish();
                return;
            }
            //禁止重复拉取
            if (mAdLoading.get()) {
                LogUtils.d(TAG + "Splash is showing");
                return;
            }
            mAdLoading.set(true);
            XlabHelper.onEventCustom("AD_SPLASH_01_CALL");
            final long callTime = System.currentTimeMillis();
            // Full-screen container added on top of the splash layout to host the ad view.
            FrameLayout adContainer = new FrameLayout(activity);
            activity.addContentView(adContainer, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Only a load error, a load timeout, a show error or the ad's close move on to launch.
            // Loaded, shown and rewarded only report the elapsed time in whole seconds, so 2750 ms
            // reports 2.
            new SplashAd().loadAndShowAd(activity, Config.AD_ID_SPLASH, adContainer, new AdLoadListener() {
                @Override
                public void onLoaded() {
                    LogUtils.d(TAG + "Splash AD loaded");
                    mAdLoading.set(false);
                    long dTime = System.currentTimeMillis() - callTime;
                    XlabHelper.onEventCustom("AD_SPLASH_07_LOAD_SUCCESS", "AD_PARA_MSG", (int) (dTime / 1000) + "");
                }

                @Override
                public void onError(String e) {
                    LogUtils.d(TAG + "Splash AD error,e=" + e);
                    mAdLoading.set(false);
                    XlabHelper.onEventCustom("AD_SPLASH_08_LOAD_FAIL", "AD_PARA_MSG", e);
                    launch(activity);
                }

                @Override
                public void onTimeout() {
                    LogUtils.d(TAG + "Splash AD timeout");
                    mAdLoading.set(false);
                    long dTime = System.currentTimeMillis() - callTime;
                    XlabHelper.onEventCustom("AD_SPLASH_05_LOAD_EXE_FAIL", "AD_PARA_MSG", "timeout:" + (int) (dTime / 1000));
                    launch(activity);
                }
            }, new AdShowListener() {
                @Override
                public void onShown() {
                    LogUtils.d(TAG + "Splash AD shown");
                    long dTime = System.currentTimeMillis() - callTime;
                    XlabHelper.onEventCustom("AD_SPLASH_13_SHOW_SUCCESS", "AD_PARA_MSG", "time:" + (int) (dTime / 1000));
                }

                @Override
                public void onClose() {
                    LogUtils.d(TAG + "Splash AD close");
                    long dTime = System.currentTimeMillis() - callTime;
                    XlabHelper.onEventCustom("AD_SPLASH_15_SHOW_CLOSE", "AD_PARA_MSG", "time" + (int) (dTime / 1000));
                    launch(activity);
                }

                @Override
                public void onRewarded() {
                    LogUtils.d(TAG + "Splash AD rewarded");
                    long dTime = System.currentTimeMillis() - callTime;
                    XlabHelper.onEventCustom("AD_SPLASH_16_SHOW_REWARDED", "AD_PARA_MSG", "time:" + (int) (dTime / 1000));
                }

                @Override
                public void onError(String e) {
                    LogUtils.d(TAG + "Splash AD error,e=" + e);
                    XlabHelper.onEventCustom("AD_SPLASH_14_SHOW_FAIL", "AD_PARA_MSG", e);
                    launch(activity);
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG + "Show splash AD error,e=" + e);
            XlabHelper.onEventCustom("AD_SPLASH_14_SHOW_FAIL", "AD_PARA_MSG", e.getMessage());
            launch(activity);
        }
    }

    /**
     * 根据线上参数 决定当前版本 是否显示广告
     */
    private static boolean canShowSplashAd() {
        // Defaults to true when the preference is unset, except on xiaomi_xiaomi, where the
        // default is false and portrait mode always turns it off.
        boolean canShowAd = SPUtils.getBoolean("kaiping_key", true);
        if (Config.CHANNEL.equals("xiaomi_xiaomi")) {
            canShowAd = SPUtils.getBoolean("kaiping_key", false);
            if (AdUtils.isPortrait()) {
                LogUtils.d(TAG + "Splash kaiping_key always is false");
                canShowAd = false;
            }
        } else if (Config.CHANNEL.equals("bytedance_233") || Config.CHANNEL.equals("huawei_huawei")) {
            canShowAd = false;
        }
        return canShowAd;
    }

    /**
     * Runs when the splash ad timeout expires. It launches only if nothing has handed off yet.
     */
    private static void checkIsGoEnd(Activity activity) {
        if (!isGOEnd) {
            LogUtils.d(TAG + "Splash timeout");
            // Any channel name containing "xiaomi" waits for the ad callbacks instead of forcing
            // launch.
            if (Config.CHANNEL.contains("xiaomi")) {
                LogUtils.d(TAG + "Splash timeout,but is xiaomi.not goto launch");
                XlabHelper.onEventCustom("SDK_ENTER_MSG", "AD_PARA_MSG", "isXiaoMi");
                return;
            }
            LogUtils.d(TAG + "Splash timeout and goto launch");

            ThreadUtils.runOnUiThreadDelayed(() -> {
                LogUtils.d(TAG + "Splash timeout and delayed goto launch");
                launch(activity);
            }, 1);
            return;
        }

        LogUtils.d(TAG + "Splash is launched");
    }

    /**
     * Returns false while login in the splash is on (IS_LOGIN_IN_SPLASH contains "true") and
     * Constants.PREF_IS_LOGIN_END is false. In that case it starts the login flow and schedules
     * another launch attempt.
     */
    private static boolean checkLogin(Activity activity) {
        if (Config.IS_LOGIN_IN_SPLASH.contains("true")) {
            boolean logininit = Constants.PREF_IS_LOGIN_END;
            LogUtils.d(TAG + "checkLogin is " + logininit);
            if (!logininit) {
                LogUtils.d(TAG + "goto login");
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    // isFirstLogin ensures PromoSDK.login is opened only once, however many times
                    // launch retries.
                    if (isFirstLogin) {
                        isFirstLogin = false;
                        PromoSDK.login(activity, null);
                    }
                }, 5);
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    // checkLoginNum runs 0 to 5, so at most six retries are posted. After that,
                    // launch stays blocked here until something else calls it.
                    if (checkLoginNum <= checkLoginMax) {
                        checkLoginNum++;
                        launch(activity);
                    }
                }, 1000);
                return false;
            }
        }
        return true;
    }

    /**
     * gotoGame
     *
     * @param activity
     */
    public static void launch(Activity activity) {
        // Gates run in order: login, xiaomi readiness, then a live activity. Only after all three
        // is the game started.
        if (!checkLogin(activity)) {
            LogUtils.d(TAG + "等待登录完成后 进入游戏");
            XlabHelper.onEventCustom("SDK_ENTER_MSG", "AD_PARA_MSG", "waitLogin");
            return;
        }
        if (Config.CHANNEL.equals("xiaomi_xiaomi")) {
            // Polls every 500 ms with no limit until the SDK set-up and the xiaomi init have both
            // finished.
            if (!isInit || !isXiaomiInitEnd) {
                // retry every half second until the xiaomi side is ready
                LogUtils.d(TAG + "Xiaomi not ready");
                // Copy needed because activity may be reassigned below, so the lambda cannot
                // capture it.
                Activity retryActivity = activity;
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    launch(retryActivity);
                }, 500);
                return;
            }
        }
        // Late callbacks can arrive after this activity was finished. The live SplashActivity is
        // used instead, unless there is none or it is already game-over.
        if (activity.isFinishing() || activity.isDestroyed()) {
            LogUtils.d(TAG + "Launch.Activity is finishing or destroyed");
            if (SplashActivity.getSplashActivity() == null || SplashActivity.SPLASH_ACTIVITY_IS_GAMEOVER) {
                XlabHelper.onEventCustom("SDK_ENTER_MSG", "AD_PARA_MSG", "splashIsGameOver");
                LogUtils.d(TAG + "Launch.SplashActivity is null");
                return;
            }
            LogUtils.d(TAG + "Launch.User splashActivity");
            activity = SplashActivity.getSplashActivity();
        }
        // Starts the network monitor 5 s later unless the "not_net_can_play" preference is
        // nonzero. Each call that gets this far starts its own monitor loop.
        ThreadUtils.runOnUiThreadDelayed(() -> {
            if (SPUtils.getInt("not_net_can_play", 0) == 0) {
                LogUtils.d(TAG + "checkNetAlways");
                checkNetAlways();
            } else {
                LogUtils.d(TAG + "notCheckNetAlways");
            }
        }, 5000);
        Constants.PREF_IS_GOTO_GAME = true;
        LogUtils.d(TAG + "Launch.goto " + AppUtils.getUnityActivityName());
        String unityActivityName = AppUtils.getUnityActivityName();
        // An empty configured name falls back to Unity's default player activity.
        if (unityActivityName.isEmpty()) {
            unityActivityName = "com.unity3d.player.UnityPlayerActivity";
        }

        // Marked before the hand-off so a pending splash ad timeout does nothing.
        isGOEnd = true;
        LogUtils.d(TAG + "Launch.goto " + unityActivityName);
        gotoGame(activity, unityActivityName);
    }

    /**
     * Re-posts itself every 10 s before checking, so the loop keeps going for the life of the
     * process. The activity is looked up again on each tick.
     */
    private static void checkNetAlways() {
        Activity activity = ActivityLifecycleTracker.getCurrentActivity();
        ThreadUtils.runOnUiThreadDelayed(() -> {
            checkNetAlways();
        }, 10000);
        // The dialog appears only when the network check fails while the app is in the foreground.
        if (!NetCheckUtil.checkNet(activity) && !ActivityLifecycleTracker.isInBackground()) {
            LogUtils.d(TAG + "checkNetAlways is false");
            showNetTipsDialog();
        }
    }

    /**
     * Shows a toast and a non-cancelable dialog on the current activity. The text is English for
     * out channels and Chinese otherwise.
     */
    private static void showNetTipsDialog() {
        try {
            if (isShowingDialog) {
                LogUtils.d(TAG + "isShowingDialog is " + isShowingDialog);
                return;
            } else {
                boolean isOutChannel = AdUtils.isOutChannel();
                String title = "温馨提示：";
                String btnYes = "我知道了";
                String btnNo = "退出游戏";
                String tips = "网络异常，请重新检查网络！";
                String toast = "网络异常，请重新检查网络！";
                if (isOutChannel) {
                    title = "reminder:";
                    btnYes = "I Know";
                    btnNo = "Exit the game";
                    tips = "Network abnormality, please recheck the network!";
                    toast = "Network abnormality, please recheck the network!";
                }
                Activity activity = ActivityLifecycleTracker.getCurrentActivity();
                Toast.makeText(activity, toast, Toast.LENGTH_LONG).show();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(title);
                builder.setMessage(tips);
                builder.setCancelable(false);
                builder.setPositiveButton(btnYes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isShowingDialog = false;
                                // Dismissing while still offline opens the dialog again at once
                                // instead of waiting for the next 10-second tick.
                                if (!NetCheckUtil.checkNet(activity)) {
                                    showNetTipsDialog();
                                }
                            }
                        });
                builder.setNegativeButton(btnNo,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isShowingDialog = false;
                                // Finishes only the activity the dialog was built on.
                                activity.finish();
                            }
                        });
                builder.show();
                // If show() throws, the catch leaves this false, so the next monitor tick tries
                // again.
                isShowingDialog = true;
            }
        } catch (Exception e) {
            LogUtils.d(TAG + "showNetTipsDialog is error = " + e);
        }
    }

    /**
     * Starts the class named by gotoClass from activityIn and then finishes activityIn. A login is
     * scheduled 1.5 s later against the old activity.
     */
    public static void gotoGame(Activity activityIn, String gotoClass) {
        try {
            String activityName = activityIn.getClass().getName();
            LogUtils.d(TAG + "gotoGame,activity is " + activityName);
            LogUtils.d(TAG + "gotoGame,className is " + gotoClass + ",isFirstGotoGame=" + isFirstGotoGame);
            XlabHelper.onEventCustom("SDK_ENTER_MSG", "AD_PARA_MSG", "gotoGame:" + gotoClass + ",splash:" + activityName + ",isFirstGotoGame=" + isFirstGotoGame);
            isFirstGotoGame = false;
            TimeUtils.setFirstOpenTime();
            ThreadUtils.runOnUiThreadDelayed(() -> PromoSDK.login(activityIn, null), 1500);
            // The class is loaded by name. A missing class ends in the catch below without
            // finishing activityIn, so the current screen stays open.
            activityIn.startActivity(new Intent(activityIn, Class.forName(gotoClass)));
            backstageControlMean.ControlMean("show_text_but", "", SPUtils.getInt("show_text_but"));
            activityIn.finish();
        } catch (ClassNotFoundException e) {
            XlabHelper.onEventCustom("SDK_ENTER_MSG", "AD_PARA_MSG", "gotoGame,error=" + e.getMessage());
            LogUtils.e(TAG + "gotoGame error,e=" + e);
        }
    }

    /**
     * Channels in adChannels (only "sigmob", compared without case) open the ad splash activity
     * instead of loading the ad here. A true result makes the caller finish the current activity.
     */
    private static boolean isGotoAdActivity(Activity activity) {
        final String[] adChannels = {"sigmob"};
        final String chanel = Config.AD_CHANNEL;
        boolean result = false;
        for (String s : adChannels) {
            if (s.equalsIgnoreCase(chanel)) {
                result = true;
            }
        }
        if (result) {
            try {
                LogUtils.d(TAG + "goto ad splash activity");
                activity.startActivity(new Intent(activity, Class.forName("com.gallavik.ad.SplashActivity")));
            } catch (ClassNotFoundException e) {
                LogUtils.d(TAG + "goto ad splash activity error,e=" + e);
                // A missing ad splash class returns false so the caller goes on with the feed or
                // in-activity ad paths.
                return false;
            }
        }
        return result;
    }
}
