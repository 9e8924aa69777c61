/*
 * Shared checks and parsing helpers used by the ad helpers. The canShowAd and canLoadAd methods
 * combine the global ad switch, the init result recorded by Xlab and the configured game activity.
 * The parsing methods turn game or online parameter strings into values, returning defaults when a
 * value is missing or invalid. The id lookups map an ad name prefix to the matching Config
 * placement list. The remaining methods read the current activity from ActivityLifecycleTracker
 * and screen metrics from Xlab's context.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallavik.Config;
import com.gallavik.Constants;
import com.gallavik.R;
import com.gallavik.Xlab;
import com.gallavik.backstage.jsondata.HalfInterConfig;
import com.gallavik.backstage.jsondata.InterConfig;
import com.gallavik.backstage.jsondata.RewardConfig;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.TimeUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告公共方法：能否展示/加载、参数解析、广告位 id、屏幕信息
 */
public class AdUtils {
    private static final String TAG = "AdUtils.";

    // 半屏（插屏式）信息流的尺寸标记，FeedAd.load 使用
    public static final int AD_SIZE_HALF = 2;
    // 广告 SDK 初始化等待时间（秒），没有 Unity 时 BannerAdHelper 改为 5
    public static int initTimeOut = 20;
    public static boolean isFirstCheckInit = true;
    // getNativeView 生成的原生广告关闭按钮
    public static ImageView NativeViewCloseIv;

    // 新用户时长：首次打开 24 小时内
    private static final long NEW_USER_TIME = 24 * 60 * 60 * 1000L;
    /**
     * Kept per process, so after a restart the first timeInterval call for each name measures from
     * "app_launch" again.
     */
    private static final Map<String, Long> lastEventTime = new HashMap<>();

    public static boolean canShowAd(String tag, String name) {
        // Any reason string other than "true" counts as cannot show.
        return canShowAd2(tag, name).equals("true");
    }

    /**
     * 返回 "true" 或不能展示的原因（拼在事件参数 "noMatch," 之后）
     */
    public static String canShowAd2(String tag, String name) {
        String msg = "true";
        // The checks run in order and the first failure wins. With the switch off and the SDK not
        // initialised, the reason is "ad switch is close".
        if (!Constants.PREF_CAN_SHOW_AD) {
            msg = "ad switch is close";
        } else if (!isAdSDKInitSuccess(tag)) {
            msg = "ad sdk not init";
        } else if (AppUtils.getUnityActivityName().isEmpty()) {
            // 没有配置游戏 activity（meta-data GAME_ACTIVITY），广告无处展示
            msg = "no game activity";
        }
        if (!msg.equals("true")) {
            LogUtils.d(tag + "canShowAd." + name + " can not show," + msg);
        }
        return msg;
    }

    public static boolean canLoadAd(String tag, boolean canShowAd) {
        if (!canShowAd) {
            LogUtils.d(tag + "canLoadAd.ad switch is close");
            return false;
        }
        // The canShowAd argument is the caller's own switch. When it is true, the result depends
        // only on the recorded SDK init.
        return isAdSDKInitSuccess(tag);
    }

    /**
     * 读取 Xlab.initAdSDK 记录的结果
     */
    public static boolean isAdSDKInitSuccess(String tag) {
        boolean isInit = Xlab.isAdSDKInit();
        if (!isInit) {
            LogUtils.d(tag + "ad sdk is not init,initTimeOut=" + initTimeOut);
        }
        return isInit;
    }

    // 当前 activity 是否是游戏 activity
    public static boolean isGameActivity() {
        Activity activity = ActivityLifecycleTracker.getCurrentActivity();
        // The current activity's full class name is compared with the configured game activity
        // name. No tracked activity gives false.
        return activity != null && activity.getClass().getName().equals(AppUtils.getUnityActivityName());
    }

    public static boolean isPortrait() {
        Activity activity = ActivityLifecycleTracker.getCurrentActivity();
        return AppUtils.getIsPortrait(activity != null ? activity : Xlab.getContext());
    }

    /**
     * 联运（海外）包：渠道（Config.CHANNEL 的广告部分，或广告渠道）在 Config.OUT_CHANNEL 中
     */
    public static boolean isOutChannel() {
        // Takes the text after the first '_': "abc_xyz" gives "xyz". With no '_', indexOf returns
        // -1, so the whole string is used.
        String channel = Config.CHANNEL.substring(Config.CHANNEL.indexOf('_') + 1);
        for (String out : Config.OUT_CHANNEL) {
            if (out.equals(channel) || out.equals(AppUtils.getAdChannel())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否有不能被覆盖的全屏广告（插屏、半屏插屏、激励）正在展示
     */
    public static boolean otherAdIsShow(boolean canNotCover) {
        // When the ad can cover others, this returns false without checking anything that is
        // showing.
        if (!canNotCover) {
            return false;
        }
        return InterConfig.getIsShowing() || HalfInterConfig.getIsShowing() || RewardConfig.getIsShowing()
                || RewardVideoAdHelper.getRewardVideoIsShowing();
    }

    /**
     * 距上次同名事件的秒数（第一次为距本次启动），作为事件参数
     */
    public static String timeInterval(String eventName) {
        long now = System.currentTimeMillis();
        Long last = lastEventTime.get(eventName);
        if (last == null) {
            // The first call for a name measures from "app_launch". If that key is missing, it
            // defaults to now, giving "0".
            last = SPUtils.getLong("app_launch", now);
        }
        lastEventTime.put(eventName, now);
        // Integer division truncates. With launch at 1000000 ms and now at 1045500 ms, this
        // returns "45". A second call 10.9 s later returns "10".
        return String.valueOf((now - last) / 1000);
    }

    public static String getJsonValue(String json, String key, String defValue) {
        if (json == null || json.isEmpty()) {
            return defValue;
        }
        try {
            // Non-JSON text such as "abc" is logged and yields defValue instead of throwing.
            return getJsonValue(new JSONObject(json), key, defValue);
        } catch (Exception e) {
            LogUtils.d(TAG + "getJsonValue not json,json=" + json + ",e=" + e);
            return defValue;
        }
    }

    public static String getJsonValue(JSONObject json, String key, String defValue) {
        // The has check means defValue is returned only for a missing key, never for a key whose
        // value is present.
        if (json == null || !json.has(key)) {
            return defValue;
        }
        return json.optString(key, defValue);
    }

    // 解析失败或为空时返回空 JSONObject
    public static JSONObject StringToJson(String tag, String str) {
        try {
            if (str != null && !str.isEmpty()) {
                return new JSONObject(str);
            }
        } catch (Exception e) {
            LogUtils.e(tag + "StringToJson error,str=" + str + ",e=" + e);
        }
        // Null, empty or invalid input all give an empty object, never null.
        return new JSONObject();
    }

    /**
     * 参数形式 K_:_V，多组用 "," 分隔，例如 "ExtraData_:_abc"；没有时返回 ""
     */
    public static String getParaValue(String para, String key) {
        if (para == null) {
            return "";
        }
        for (String pair : para.split(",")) {
            // A limit of 2 keeps any later "_:_" inside the value. For "ExtraData_:_abc,Other_:_x"
            // with key "ExtraData", the result is "abc".
            String[] kv = pair.split("_:_", 2);
            if (kv.length == 2 && kv[0].equals(key)) {
                return kv[1];
            }
        }
        return "";
    }

    /**
     * 解析特殊（方块等）广告参数，格式 type:3_x:10_y:100_h:80_w:80_refresh:0_more:1（hp/wp 竖屏时覆盖
     * h/w），返回 {type, x, y, h, w, refresh, more}，参数里没有的保持传入值
     */
    public static int[] analysisSpecialAd(String tag, int adType, int type, int x, int y, int h, int w, int refresh, int more, String paras) {
        // The indices are fixed: 0 type, 1 x, 2 y, 3 h, 4 w, 5 refresh, 6 more.
        int[] data = {type, x, y, h, w, refresh, more};
        LogUtils.d(tag + "analysisSpecialAd." + adType + ",paras=" + paras);
        if (paras == null) {
            return data;
        }
        boolean isPortrait = isPortrait();
        try {
            // For "Native_Special_type:3_x:-10_y:100", "Native" and "Special" lack ":" and are
            // skipped, giving type 3, x -10 and y 100. Negative numbers survive because "-" is not
            // a separator. A non-number stops the whole loop, keeping the values parsed before it.
            for (String para : paras.split("_")) {
                String[] kv = para.split(":");
                if (kv.length < 2) {
                    continue;
                }
                switch (kv[0]) {
                    case "type":
                        data[0] = Integer.parseInt(kv[1]);
                        break;
                    case "x":
                        data[1] = Integer.parseInt(kv[1]);
                        break;
                    case "y":
                        data[2] = Integer.parseInt(kv[1]);
                        break;
                    case "h":
                        data[3] = Integer.parseInt(kv[1]);
                        break;
                    case "hp":
                        // Keys are applied in string order, so a later "h" overrides an earlier
                        // "hp" even in portrait.
                        if (isPortrait) data[3] = Integer.parseInt(kv[1]);
                        break;
                    case "w":
                        data[4] = Integer.parseInt(kv[1]);
                        break;
                    case "wp":
                        if (isPortrait) data[4] = Integer.parseInt(kv[1]);
                        break;
                    case "refresh":
                        data[5] = Integer.parseInt(kv[1]);
                        break;
                    case "more":
                        data[6] = Integer.parseInt(kv[1]);
                        break;
                }
            }
        } catch (Exception e) {
            LogUtils.e(tag + "analysisSpecialAd error,e=" + e);
        }
        return data;
    }

    // 按广告名取 Config 中的广告位列表：banner / native / halfInter / inter / reward / feed
    private static String[] getIdArr(String name) {
        // The match is a case-insensitive prefix, so "BannerAd" and "banner_2" both select the
        // banner list.
        String n = name.toLowerCase();
        if (n.startsWith("banner")) return Config.AD_ID_BANNER_ARR;
        if (n.startsWith("native")) return Config.AD_ID_NATIVE_ARR;
        if (n.startsWith("half")) return Config.AD_ID_HALFINTER_ARR;
        if (n.startsWith("inter")) return Config.AD_ID_INTER_ARR;
        if (n.startsWith("reward")) return Config.AD_ID_REWARD_ARR;
        if (n.startsWith("feed")) return Config.AD_ID_FEED_ARR;
        LogUtils.e(TAG + "getIdArr,unknown ad name " + name);
        // Unknown names yield a one-entry array, so getAdId and getMoreId return "" rather than
        // failing on the index.
        return new String[]{""};
    }

    // 第一个广告位，如 getAdId("BannerAd")
    public static String getAdId(String name) {
        return getIdArr(name)[0];
    }

    // 第 index 个广告位（从 1 开始），不够时用第一个，如 getMoreId("reward", 1)
    public static String getMoreId(String name, int index) {
        String[] ids = getIdArr(name);
        // With ids [a, b], index 2 gives b, while index 0 or 3 falls back to a.
        return index >= 1 && index <= ids.length ? ids[index - 1] : ids[0];
    }

    /**
     * FeedAdHelper4（信息流 banner）加载参数：type:4_w:宽_h:高（dp），竖屏宽为屏宽，横屏 400
     */
    public static String splicingFeedData4() {
        DisplayMetrics dm = Xlab.getContext().getResources().getDisplayMetrics();
        // For example, a 1080 px wide portrait screen at density 3 gives "type:4_w:360_h:65".
        // Landscape always gives "type:4_w:400_h:65".
        int width = isPortrait() ? (int) (dm.widthPixels / dm.density) : 400;
        return "type:4_w:" + width + "_h:65";
    }

    public static int getScreenWidth() {
        return Xlab.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Xlab.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    // 首次打开 24 小时内（还未记录时也算新用户）
    public static boolean isNewUser() {
        long firstOpenTime = TimeUtils.getFirstOpenTime();
        // A first-open time of 0, meaning not yet recorded, counts as a new user.
        return firstOpenTime == 0 || System.currentTimeMillis() - firstOpenTime < NEW_USER_TIME;
    }

    // 审核模式（线上参数 is_examine 为 1）
    public static boolean isExamine() {
        return SPUtils.getInt("is_examine", 0) == 1;
    }

    /**
     * 原生广告外框：fl_ad_container 放广告；关闭按钮的监听由 NativeAd.showAd 在广告被点击后设置
     */
    public static View getNativeView(String tag, Activity activity, ViewGroup parent, AdShowListener listener) {
        // Passing the parent with attachToRoot false lets it supply layout params without adding
        // the view to it.
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_native_ad_frame, parent, false);
        // A static field that each call overwrites, so it always holds the close button of the
        // most recently inflated frame.
        NativeViewCloseIv = view.findViewById(R.id.iv_native_close);
        return view;
    }
}
