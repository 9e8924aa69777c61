/*
 * Holds process-wide mutable flags and feed placement ids that other SDK classes read and
 * overwrite. FEED_1 and FEED_2 are derived from Config's feed id list, and the alias fields copy
 * those two values. All of them are computed once, when this class is first initialised. If
 * Config's arrays change after that, these fields keep the earlier values until something assigns
 * them again.
 */
package com.gallavik;

/**
 * SDK 运行时的共享状态与常量
 */
public class Constants {

    // 广告总开关（Ym switch）
    public static boolean PREF_CAN_SHOW_AD = true;
    // 登录是否完成
    public static boolean PREF_IS_LOGIN_END = false;
    // 是否已进入游戏
    public static boolean PREF_IS_GOTO_GAME = false;

    // 信息流广告位，取自 Config 的信息流 id 列表：第一个为 FEED_1，第二个（没有时同第一个）为 FEED_2
    public static String FEED_1 = feedId(0);
    /**
     * With a one-entry list ["a"], index 1 is out of range, so FEED_2 falls back to "a" and
     * matches FEED_1.
     */
    public static String FEED_2 = feedId(1);
    public static String FEED_INTERSTITIAL_1 = FEED_1;
    public static String FEED_openid = FEED_1;
    public static String FEED_openid2 = FEED_2;
    // 最近一次使用的信息流广告位
    public static String feedPlacementId = FEED_1;
    // 0 使用原广告位，1 使用 FEED_openid，2 使用 FEED_openid2
    public static int openIdType = 0;

    public static final String AD_FEED_NATIVE_06_LOAD_REQUEST = "AD_FEED_NATIVE_06_LOAD_REQUEST";

    /**
     * A null or empty list yields the single Config.AD_ID_FEED for every index. Otherwise an index
     * past the end returns the first entry.
     */
    private static String feedId(int index) {
        String[] ids = Config.AD_ID_FEED_ARR;
        if (ids == null || ids.length == 0) {
            return Config.AD_ID_FEED;
        }
        return index < ids.length ? ids[index] : ids[0];
    }
}
