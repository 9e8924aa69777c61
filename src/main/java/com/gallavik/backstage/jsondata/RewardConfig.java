/*
 * Keeps the reward video's showing and loading flags in static memory for the ad helpers, and
 * reads the preload switch from SharedPreferences.
 */
package com.gallavik.backstage.jsondata;

import com.gallavik.utils.SPUtils;

/**
 * 激励视频后台参数，以及广告助手设置和读取的展示/加载状态（内存中）。
 */
public class RewardConfig {
    private static boolean isShowing = false;
    private static boolean isLoading = false;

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

    // 是否缓存(预加载)，关闭时只在展示时加载
    public static boolean getIsOpenCache() {
        // A missing key counts as 1, so preloading stays on until a stored value other than 1
        // turns it off.
        return SPUtils.getInt("reward_open_cache", 1) == 1;
    }
}
