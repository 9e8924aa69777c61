/*
 * Keeps the interstitial's in-memory showing, loading and last-show-time state, which ad helpers
 * set and read, together with two settings read from SPUtils. The state is static, shared across
 * the process, unsynchronized, and reset on every launch.
 */
package com.gallavik.backstage.jsondata;

import com.gallavik.utils.SPUtils;

/**
 * 插屏后台参数，以及广告助手设置和读取的展示/加载状态与上次展示时间（内存中）。
 */
public class InterConfig {
    /**
     * Process-wide and unsynchronized, these start as false and 0.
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
        return SPUtils.getInt("inter_open_cache", 1) == 1;
    }

    // 已加载的判断方式：1 广告对象也要就绪，其他只看加载标记
    public static int getCheckLoadType() {
        // Returns the raw int. Only the value 1 selects the stricter check, and every other value
        // means only the load flag is checked.
        return SPUtils.getInt("inter_check_load_type", 1);
    }
}
