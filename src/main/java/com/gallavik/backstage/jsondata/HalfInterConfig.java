/*
 * Holds in-memory showing, loading and show-time state for the half-screen interstitial, plus one
 * switch read from SPUtils. The state is process-wide static data with no synchronization.
 */
package com.gallavik.backstage.jsondata;

import com.gallavik.utils.SPUtils;

/**
 * 半屏插屏后台参数，以及广告助手设置和读取的展示/加载状态与上次展示时间（内存中）。
 */
public class HalfInterConfig {
    /**
     * Static fields shared across the process. They reset to false or 0 on each launch.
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

    public static void setShowTime(long time) {
        showTime = time;
    }

    // 是否不能覆盖其他正在展示的广告
    public static boolean getIsCanNotCover() {
        // On when the stored int is exactly 1, which is also the default.
        return SPUtils.getInt("half_inter_can_not_cover", 1) == 1;
    }
}
