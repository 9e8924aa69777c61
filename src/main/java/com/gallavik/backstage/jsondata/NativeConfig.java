/*
 * Keeps the native ad's in-memory showing, loading and last-show-time state alongside its settings
 * read from SPUtils. Each boolean setting is on only when its stored int is 1, and each defaults
 * to on. The state sits in static fields shared by the whole process, without synchronization, and
 * resets when the process restarts.
 */
package com.gallavik.backstage.jsondata;

import com.gallavik.utils.SPUtils;

/**
 * 原生(信息流)后台参数，以及广告助手设置和读取的展示/加载状态与上次展示时间（内存中）。
 */
public class NativeConfig {
    /**
     * Static and shared process-wide, with no locking. The values start at false and 0.
     */
    private static boolean isShowing = false;
    private static boolean isLoading = false;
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

    // 是否缓存(预加载)
    public static boolean getIsOpenCache() {
        return SPUtils.getInt("native_open_cache", 1) == 1;
    }

    // 是否不能覆盖其他正在展示的广告
    public static boolean getIsCanNotCover() {
        return SPUtils.getInt("native_can_not_cover", 1) == 1;
    }

    // 横屏展示时是否隐藏banner
    public static boolean isNeedHideBanner() {
        return SPUtils.getInt("native_hide_banner", 1) == 1;
    }

    // 同时只展示一个
    public static boolean onlyOneAd() {
        // Like the other switches, this is true only when the stored int is exactly 1, and it
        // defaults to 1.
        return SPUtils.getInt("native_only_one", 1) == 1;
    }
}
