/*
 * Wraps the AppLog analytics library behind static calls. init waits until
 * ActivityTracker.isHavePrivacy is true by polling every 20 ms on the UI thread, then configures
 * and starts AppLog once. isInitEnd marks that AppLog.init has returned. The event, resume and
 * pause methods repost themselves every 100 ms until that flag is set, so calls made before
 * consent are delayed rather than dropped. Login completes immediately, and the consent handoff
 * just runs the callback.
 */
package com.gallavik.promo;

import android.app.Activity;
import android.content.Context;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.gallavik.Callback;
import com.gallavik.Config;
import com.gallavik.Constants;
import com.gallavik.ad.PromoUtils;
import com.gallavik.internal.ActivityTracker;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicBoolean;

public class PromoSDK {
    private static final String TAG = "PromoSDK.";
    /**
     * This is set only after AppLog.init returns, and the reporting methods read it to decide
     * whether to retry later.
     */
    private static boolean isInitEnd = false;
    private static final AtomicBoolean init = new AtomicBoolean();

    public static void init(Context context) {
        if (!ActivityTracker.isHavePrivacy) {
            ThreadUtils.runOnUiThreadDelayed(() -> {
                init(context);
            }, 20);
            return;
        }
        LogUtils.d(TAG + "init");
        // This check comes after the privacy wait, so several waiting calls can reach it, but only
        // the first continues.
        if (init.getAndSet(true)) return;

        InitConfig config = new InitConfig(Config.PROMO_APP_KEY,Config.CHANNEL);
        config.setUriConfig(0);
        // 是否在Log中打印所有事件，可选
        if( AppUtils.isAppDebug(context)) {
            // Forwards AppLog messages to LogUtils in debug builds only; any throwable is also
            // logged as an error.
            config.setLogger((message, throwable) -> {
                LogUtils.d(message);
                if (throwable!=null){
                    LogUtils.e(throwable.toString());
                }
            });
        }

        config.setEnablePlay(true);
        config.setAutoStart(true);
        AppLog.init(context, config);
        isInitEnd = true;
    }

    /** 游戏注册事件 */
    public static void onEventRegister() {
        if (!isInitEnd) {
            // Reposts itself with no retry limit, so the report is sent as soon as isInitEnd
            // becomes true.
            ThreadUtils.runOnUiThreadDelayed(PromoSDK::onEventRegister, 100);
            return;
        }
        GameReportHelper.onEventRegister("", true);
    }

    /** 游戏充值点事件 */
    public static void onEventPurchase() {
        if (!isInitEnd) {
            ThreadUtils.runOnUiThreadDelayed(PromoSDK::onEventPurchase, 100);
            return;
        }
        // Every purchase report carries the same fixed arguments; no order or amount data is
        // passed in.
        GameReportHelper.onEventPurchase("", "", "",
                1, "", "", true, 1);
    }

    public static void onResume(Activity activity) {
        if (!isInitEnd) {
            ThreadUtils.runOnUiThreadDelayed(() -> onResume(activity), 100);
            return;
        }
        AppLog.onResume(activity);
    }

    public static void onPause(Activity activity) {
        if (!isInitEnd) {
            ThreadUtils.runOnUiThreadDelayed(() -> onPause(activity), 100);
            return;
        }
        AppLog.onPause(activity);
    }

    public static boolean showPrivacyAgreement() {  //是否需要显示隐私协议面板
        return PromoUtils.isNeedPrivacyAgreement();
    }

    public static void onUserAgreed(Activity activity, Callback onAgreed){
        // The callback runs synchronously on the caller's thread when it is non-null.
        if (onAgreed != null) {
            onAgreed.callback();
        }
    }

    public static void appExit(Activity activity) {

        activity.finish();
    }

    public static boolean doNotRequestLocationPermission() {  //是否不申请定位权限
        return true;
    }

    public static void onActivityStopped() {

    }

    public static void eventLog(String eventName) {
        if (!isInitEnd) {
            ThreadUtils.runOnUiThreadDelayed(() -> eventLog(eventName), 100);
            return;
        }
        AppLog.onEventV3(eventName, new JSONObject());
    }

    public static void eventLog(String eventName, String key, String value) {
        if (!isInitEnd) {
            ThreadUtils.runOnUiThreadDelayed(() -> eventLog(eventName, key, value), 100);
            return;
        }
        JSONObject params = new JSONObject();
        try {
            // JSONObject.put throws when key is null; the error is logged and the event is still
            // sent with an empty parameter object.
            params.put(key, value);
        } catch (JSONException e) {
            LogUtils.e(TAG + "eventLog error,e=" + e);
        }
        AppLog.onEventV3(eventName, params);
    }

    public static void queryProduct(String itemId, int count){

    }

    public static void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults){

    }

    public static void more(Activity activity) {

    }

    public static void onWatchAppAd(){

    }

    public static void onEventActivation() {

    }

    public static void onNextDayStay() {

    }

    /** 本渠道没有账号，登录立即完成 */
    public static void login(Activity activity, Callback onSuccess) {
        LogUtils.d(TAG + "login,no account in this channel");
        // The login-end flag is set before the callback so code run from onSuccess already sees
        // login as finished.
        Constants.PREF_IS_LOGIN_END = true;
        if (onSuccess != null) {
            onSuccess.callback();
        }
    }

    public static void checkPayMiss() {

    }

    public static void payOnPMS(String cpOrderId, int amount, String roleId) {

    }

}
