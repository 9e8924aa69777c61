/*
 * Reads the general ad settings from SPUtils by key, falling back to the default written in each
 * getter when nothing is stored. Every value is stored as an int. Getters declared as long widen
 * that int, and boolean getters are true only when the stored value is exactly 1.
 */
package com.gallavik.backstage.jsondata;

import com.gallavik.utils.SPUtils;

/**
 * 广告通用后台参数：在线值存于 SPUtils，没有时用本地默认值。
 * Times are in ms; switches are stored as 1 (on) / 0 (off).
 */
public class AdConfig {

    // 广告关闭/隐藏后，延时多久重新加载
    public static long getLoadAgainCD() {
        // The stored int is widened to long, so the range stays that of an int.
        return SPUtils.getInt("load_again_cd", 3000);
    }

    // 未加载时是否加载后立即展示
    public static boolean getIsMustShow() {
        return SPUtils.getInt("is_must_show", 1) == 1;
    }

    // 加载失败后最多重试次数
    public static int getTryMaxLoad() {
        // With the default of 2, a failed load is retried at most twice, not counting the first
        // attempt.
        return SPUtils.getInt("try_max_load", 2);
    }

    // 加载失败后重试的间隔
    public static int getTryLoadCD() {
        return SPUtils.getInt("try_load_cd", 5000);
    }

    // 加载失败是否重试，1 重试
    public static int getNeedTry() {
        // Returns the raw int, so callers must compare it with 1 themselves.
        return SPUtils.getInt("need_try", 1);
    }

    // 调用展示后等待回调的时间
    public static int getShowCallBackTimeout() {
        return SPUtils.getInt("show_callback_timeout", 3000);
    }

    // 回调超时当作已展示后，展示状态保持的时间
    public static long showingTime() {
        // Widened from the stored int, with a default of 30000 ms.
        return SPUtils.getInt("showing_time", 30000);
    }

    // 加载状态超过该时间未回调，视为回调丢失
    public static long loadingTime() {
        return SPUtils.getInt("loading_time", 30000);
    }

    // 信息流id切换开关，1 两个id轮流使用
    public static int getNtvSwitch() {
        return SPUtils.getInt("ntv_switch", 1);
    }

    // 是否预加载banner
    public static boolean getNeedLoadBanner() {
        return SPUtils.getInt("need_load_banner", 1) == 1;
    }
}
