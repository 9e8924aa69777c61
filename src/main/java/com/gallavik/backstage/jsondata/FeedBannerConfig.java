/*
 * Pairs the self-rendered banner settings read from SPUtils with showing, loading and
 * last-show-time state that ad helpers write and read. That state lives in plain static fields: it
 * is shared by the whole process, is not synchronized, and resets when the process restarts.
 */
package com.gallavik.backstage.jsondata;

import com.gallavik.utils.SPUtils;

/**
 * 自渲染Banner后台参数，以及广告助手设置和读取的展示/加载状态与上次展示时间（内存中）。
 */
public class FeedBannerConfig {
    /**
     * Static and unsynchronized. Every caller in the process sees the same value.
     */
    private static boolean isShowing = false;
    private static boolean isLoading = false;
    /**
     * 0 means no show has been recorded since the process started.
     */
    private static long showTime = 0;

    public static boolean getIsShowing() {
        return isShowing;
    }

    public static void setIsShowing(boolean showing) {
        isShowing = showing;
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
        return SPUtils.getInt("feed_banner_must_show", 1) == 1;
    }

    // 是否缓存(预加载)
    public static boolean getIsOpenCache() {
        return SPUtils.getInt("feed_banner_open_cache", 1) == 1;
    }

    // 打点展示的间隔(ms)
    public static long getGameCD() {
        // Stored as an int and widened to long. The default is 5000 ms.
        return SPUtils.getInt("feed_banner_game_cd", 5000);
    }

    // 是否定时刷新
    public static boolean getIsOpenRefresh() {
        return SPUtils.getInt("feed_banner_open_refresh", 0) == 1;
    }

    // 刷新间隔(s)
    public static int getRefreshCD() {
        // This interval is in seconds, while the other intervals here are in ms.
        return SPUtils.getInt("feed_banner_refresh_cd", 30);
    }
}
