/*
 * Pairs the self-rendered feed settings read from SPUtils with showing, loading and last-show-time
 * state that ad helpers set and read. That state is kept in process-wide static fields, with no
 * synchronization, and starts over on every launch. Each boolean setting is true only when its
 * stored int is exactly 1.
 */
package com.gallavik.backstage.jsondata;

import com.gallavik.utils.SPUtils;

/**
 * 自渲染信息流后台参数，以及广告助手设置和读取的展示/加载状态与上次展示时间（内存中）。
 */
public class FeedNativeConfig {
    /**
     * Shared by the whole process. Nothing here synchronizes access, and the value resets on
     * restart.
     */
    private static boolean isShowing = false;
    private static boolean isLoading = false;
    /**
     * Starts at 0 until a show time is set.
     */
    private static long showTime = 0;

    public static boolean getIsShowing() {
        return isShowing;
    }

    public static void setIsShowing(boolean showing) {
        isShowing = showing;
    }

    public static boolean getIsLoading() {
        return isLoading;
    }

    public static void setIsLoading(boolean loading) {
        isLoading = loading;
    }

    public static long getShowTime() {
        return showTime;
    }

    public static void setShowTime(long time) {
        showTime = time;
    }

    // 未加载时是否加载后立即展示
    public static boolean getIsMustShow() {
        return SPUtils.getInt("feed_native_must_show", 1) == 1;
    }

    // 是否缓存(预加载)
    public static boolean getIsOpenCache() {
        return SPUtils.getInt("feed_native_open_cache", 1) == 1;
    }

    // 是否不能覆盖其他正在展示的广告
    public static boolean getIsCanNotCover() {
        return SPUtils.getInt("feed_native_can_not_cover", 1) == 1;
    }

    // 横屏展示时是否隐藏banner
    public static boolean isNeedHideBanner() {
        return SPUtils.getInt("feed_native_hide_banner", 1) == 1;
    }

    // 样式，可用逗号轮换：black,pink,yellow
    public static String uiStyles() {
        // Returns the raw string, such as "black,pink". Splitting on commas and rotating through
        // the styles is left to the caller.
        return SPUtils.getString("feed_native_ui_styles", "black");
    }
}
