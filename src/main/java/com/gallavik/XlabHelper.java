/*
 * Static entry points the game calls to drive the SDK. initSDK sets up the context, config and
 * activity tracking. Event calls are forwarded to PromoSDK. Show and hide calls are converted to a
 * gravity and parameters, then posted to the UI thread, where the matching ad helper runs. The
 * bannerTypes and nativeTypes bit masks record which banner or native variants were shown since
 * the last hide. The hide methods use them to hide only those variants. Channel calls such as pay,
 * exit, toast and auth dialogs use the activity currently tracked by ActivityLifecycleTracker.
 */
package com.gallavik;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.gallavik.ad.BannerAdHelper;
import com.gallavik.ad.FeedAdHelper3;
import com.gallavik.ad.FeedAdHelper4;
import com.gallavik.ad.FeedAdHelper5;
import com.gallavik.ad.HalfInterstitialAdHelper;
import com.gallavik.ad.InterstitialAdHelper;
import com.gallavik.ad.NativeAdHelper;
import com.gallavik.ad.RewardVideoAdHelper;
import com.gallavik.auth.Auth;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.promo.PromoSDK;
import com.gallavik.spot.SpotMean;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.ThreadUtils;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 游戏调用 SDK 的入口
 */
public class XlabHelper {
    private static final String TAG = "XlabHelper.";

    // 广告类型：1 SDK 渲染，2 自渲染
    public static final int TYPE_SELF_RENDER = 2;

    /** 游戏是否处于游戏场景中（方块广告的展示范围读取） */
    public static final AtomicBoolean inGameScene = new AtomicBoolean(false);

    // 上次隐藏后游戏展示过的 banner / 原生种类（位：1 SDK 渲染，2 自渲染），隐藏时隐藏这些
    private static int bannerTypes = 0;
    /**
     * Bit 1 stands for the SDK-rendered variant and bit 2 for the self-rendered one. Showing type
     * 1 and then type 2 gives 3, so the next hide hides both.
     */
    private static int nativeTypes = 0;

    public interface Action {
        void onReward(boolean isReward);
    }

    /** Application.onCreate 中调用 */
    public static void initSDK(Application application) {
        // Set first, so that any code in the following init steps which reads Xlab.getContext gets
        // a value.
        Xlab.setContext(application);
        LogUtils.d(TAG + "initSDK");
        Config.initConfig(application);
        // initConfig 只重建了部分广告位数组，manifest 里的 id 要进全部数组
        Config.initArr();
        Config.init();
        // Registration is what lets getCurrentActivity return an activity later. Calls made before
        // any activity is tracked receive null.
        ActivityLifecycleTracker.register(application);
    }

    //---------------------------------事件----------------------------------

    public static void onEventCustom(String eventName) {
        PromoSDK.eventLog(eventName);
    }

    public static void onEventCustom(String eventName, String key, String value) {
        PromoSDK.eventLog(eventName, key, value);
    }

    /** 激活：渠道的激活钩子，并记一条自定义事件 */
    public static void onEventActivation() {
        PromoSDK.onEventActivation();
        // The activation hook runs before the custom event is logged, under the name
        // "SDK_EVENT_ACTIVATION".
        onEventCustom("SDK_EVENT_ACTIVATION");
    }

    public static void onEventRegister() {
        PromoSDK.onEventRegister();
    }

    public static void onEventPurchase() {
        PromoSDK.onEventPurchase();
    }

    //---------------------------------广告----------------------------------

    /**
     * @param position 1 顶部，2 居中，3 底部
     * @param margin   与所在边的距离
     * @param type     1 SDK 渲染的 banner，2 自渲染 banner
     */
    public static void showBannerAd(int position, int margin, int type) {
        LogUtils.d(TAG + "showBannerAd,position=" + position + ",margin=" + margin + ",type=" + type);
        // For example, position 1 becomes TOP|CENTER_HORIZONTAL. Any value other than 1 or 2
        // becomes the bottom gravity.
        int gravity = XlabMean.convertGravity(position);
        // The bit is set on the caller's thread before posting, so a hide issued right after this
        // show still sees it.
        bannerTypes |= type == TYPE_SELF_RENDER ? 2 : 1;
        ThreadUtils.runOnUiThread(() -> {
            if (type == TYPE_SELF_RENDER) {
                // For example, position 1 with margin 20 passes {"边距":"上边距20"}. Margin 0 passes an
                // empty object.
                FeedAdHelper4.showAd(gravity, marginJson(position, margin), false);
            } else {
                BannerAdHelper.showAd(gravity, marginJson(position, margin), false);
            }
        });
    }

    /** json：埋点方案格式的位置参数（边距、宽度等），原样交给广告 */
    public static void showBannerAd(int position, int margin, int type, String json) {
        // This overload skips marginJson and hands the caller's json string straight to the
        // helper.
        LogUtils.d(TAG + "showBannerAd,position=" + position + ",margin=" + margin + ",type=" + type + ",json=" + json);
        int gravity = XlabMean.convertGravity(position);
        bannerTypes |= type == TYPE_SELF_RENDER ? 2 : 1;
        ThreadUtils.runOnUiThread(() -> {
            if (type == TYPE_SELF_RENDER) {
                FeedAdHelper4.showAd(gravity, json, false);
            } else {
                BannerAdHelper.showAd(gravity, json, false);
            }
        });
    }

    // banner 的边距由 json 的 "边距" 给出：顶部用上边距，其他用下边距
    private static JSONObject marginJson(int position, int margin) {
        JSONObject json = new JSONObject();
        // A margin of 0 or below adds no key, so the helper receives "{}".
        if (margin > 0) {
            try {
                json.put("边距", (position == 1 ? "上边距" : "下边距") + margin);
            } catch (Exception e) {
                LogUtils.e(TAG + "marginJson error,e=" + e);
            }
        }
        return json;
    }

    public static void hideBannerAd() {
        LogUtils.d(TAG + "hideBannerAd,types=" + bannerTypes);
        // The mask is copied and cleared before posting. The posted hide uses its copy, while show
        // calls made afterwards start a new set.
        int types = bannerTypes;
        bannerTypes = 0;
        ThreadUtils.runOnUiThread(() -> {
            if ((types & 2) != 0) {
                FeedAdHelper4.hideAd();
            }
            if ((types & 1) != 0) {
                BannerAdHelper.hideAd();
            }
        });
    }

    /**
     * @param type 1 SDK 渲染的原生，2 自渲染信息流
     */
    public static void showNativeAd(int position, int margin, int type) {
        LogUtils.d(TAG + "showNativeAd,position=" + position + ",margin=" + margin + ",type=" + type);
        int gravity = XlabMean.convertGravity(position);
        nativeTypes |= type == TYPE_SELF_RENDER ? 2 : 1;
        ThreadUtils.runOnUiThread(() -> {
            if (type == TYPE_SELF_RENDER) {
                // Unlike the seven-argument overload, this path passes no parameter string to
                // FeedAdHelper5.
                FeedAdHelper5.showAd(gravity, 0, margin);
            } else {
                NativeAdHelper.showAd(gravity, 0, margin);
            }
        });
    }

    /**
     * 带位置与尺寸：x、y、宽、高（dp）作为参数串交给自渲染信息流
     */
    public static void showNativeAd(double position, double margin, double type, double x, double y, double width, double height) {
        // The doubles are truncated, not rounded. For example, x 10.7, y 100, width 80 and height
        // 60 give "Native_x:10_y:100_h:60_w:80", with h written before w.
        String paras = "Native_x:" + (int) x + "_y:" + (int) y + "_h:" + (int) height + "_w:" + (int) width;
        LogUtils.d(TAG + "showNativeAd,position=" + position + ",margin=" + margin + ",type=" + type + ",paras=" + paras);
        int gravity = XlabMean.convertGravity((int) position);
        // (int) truncates, so a type of 2.9 still counts as self-rendered, while 1.9 counts as
        // type 1.
        nativeTypes |= (int) type == TYPE_SELF_RENDER ? 2 : 1;
        ThreadUtils.runOnUiThread(() -> {
            if ((int) type == TYPE_SELF_RENDER) {
                FeedAdHelper5.showAd(gravity, 0, (int) margin, FeedAdHelper5.TYPE_SPOT, paras);
            } else {
                NativeAdHelper.showAd(gravity, 0, (int) margin);
            }
        });
    }

    public static void hideNativeAd() {
        LogUtils.d(TAG + "hideNativeAd,types=" + nativeTypes);
        int types = nativeTypes;
        nativeTypes = 0;
        ThreadUtils.runOnUiThread(() -> {
            if ((types & 2) != 0) {
                FeedAdHelper5.hideAd();
            }
            if ((types & 1) != 0) {
                NativeAdHelper.hideAd();
            }
        });
    }

    /** 方块广告：x、y、宽、高（dp） */
    public static void showSquareAd(int position, int margin, int type, int x, int y, int width, int height) {
        LogUtils.d(TAG + "showSquareAd,position=" + position + ",margin=" + margin + ",type=" + type);
        // Only x, y, width and height reach the ad. When this string is parsed by
        // AdUtils.analysisSpecialAd, the tokens "Native" and "Special" contain no ":" and are
        // skipped, leaving type 3 and the four sizes.
        GamePlan.ymAdEvent("showSquareAdMean", "Native_Special_type:3_x:" + x + "_y:" + y + "_h:" + height + "_w:" + width);
    }

    public static void hideSquareAd() {
        LogUtils.d(TAG + "hideSquareAd");
        // The square ad is hidden directly on FeedAdHelper3, because the show path reaches it
        // through FeedAdHelper's special position. No bit mask is kept for it.
        ThreadUtils.runOnUiThread(FeedAdHelper3::hideAd);
    }

    public static void showInterstitialAd() {
        LogUtils.d(TAG + "showInterstitialAd");
        ThreadUtils.runOnUiThread(() -> InterstitialAdHelper.showAd(false));
    }

    public static void showHalfInsertScreen() {
        LogUtils.d(TAG + "showHalfInsertScreen");
        ThreadUtils.runOnUiThread(() -> HalfInterstitialAdHelper.showAd(false));
    }

    /** 插屏请求已结束（关闭/奖励），游戏轮询的标志置为 2 */
    public static void rewardInterstitialCallBack() {
        LogUtils.d(TAG + "rewardInterstitialCallBack");
        // The flag is written on the caller's thread, not posted, so a game polling it right after
        // this call reads 2.
        InterstitialAdHelper.adCallBackFlag = 2;
    }

    /**
     * @param type 1 普通激励，2 "more" 激励
     */
    public static void showRewardVideoAd(Action action, int type) {
        LogUtils.d(TAG + "showRewardVideoAd,type=" + type);
        // Any type other than 2 gives a normal reward ad. The empty string is passed as the
        // helper's second argument.
        ThreadUtils.runOnUiThread(() -> RewardVideoAdHelper.showAd(type == 2, "", action));
    }

    /** 游戏埋点，按方案执行 */
    public static void sendGameSpot(String spotName) {
        LogUtils.d(TAG + "sendGameSpot," + spotName);
        SpotMean.init(spotName);
    }

    //---------------------------------渠道----------------------------------

    /** 本渠道没有商店：不拉起支付，回调未支付 */
    public static boolean showPay(String name, String price, String orderId, Action action) {
        LogUtils.d(TAG + "showPay,no store in this channel,name=" + name + ",price=" + price);
        // The event is logged before the callback, and the method returns false whether or not an
        // action was given.
        onEventCustom("SDK_PAY", "AD_PARA_MSG", "noStore");
        if (action != null) {
            // The callback runs synchronously on the caller's thread, not posted to the UI thread.
            action.onReward(false);
        }
        return false;
    }

    public static void appExit() {
        // When no activity is tracked, the exit call is skipped and only the log line is written.
        Activity activity = ActivityLifecycleTracker.getCurrentActivity();
        LogUtils.d(TAG + "appExit," + activity);
        if (activity != null) {
            PromoSDK.appExit(activity);
        }
    }

    public static void showToast(String msg, int ms) {
        ThreadUtils.runOnUiThread(() -> {
            Activity activity = ActivityLifecycleTracker.getCurrentActivity();
            Context context = activity != null ? activity : Xlab.getContext();
            // The current activity is preferred, with the application context as the fallback. A
            // duration above 2000 selects LENGTH_LONG, so exactly 2000 stays short.
            Toast.makeText(context, msg, ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        });
    }

    public static void showAuthenticationDialog() {
        Activity activity = ActivityLifecycleTracker.getCurrentActivity();
        if (activity != null) {
            // These dialogs need an Activity. With none tracked, the call does nothing.
            Auth.showAuthenticationDialog(activity);
        }
    }

    public static void showAntiAddictionTips() {
        Activity activity = ActivityLifecycleTracker.getCurrentActivity();
        if (activity != null) {
            Auth.showAntiAddictionTips(activity);
        }
    }
}
