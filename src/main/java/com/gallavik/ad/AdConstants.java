/*
 * Supplies ad timing and placement settings. The online values stored in SPUtils take priority,
 * and the local defaults here apply when a key has never been stored. The interval getters return
 * plain constants, while the others read SPUtils on every call.
 */
package com.gallavik.ad;

import com.gallavik.Constants;
import com.gallavik.utils.SPUtils;

/**
 * 广告相关常量：线上参数（SPUtils）的本地默认值。
 * 默认值保证新装用户首次请求即可展示，同时冷却仍然生效。
 */
public class AdConstants {
    // true 使用 Constants.FEED_1，false 使用线上下发的 feed id（getFEED_1）
    public static boolean us_status = true;

    // 本地原生/信息流间隔（秒），线上 NTV_CD 缺省时使用
    private static final int LOCAL_NTV_INTERVAL = 10;
    // 本地插屏间隔（秒），线上 ITL_CD 缺省时使用
    private static final int LOCAL_ITL_INTERVAL = 15;

    public static String getFEED_1() {
        // If no "feed_1" is stored, this falls back to Constants.FEED_1 as it stood when Constants
        // was initialised.
        return SPUtils.getString("feed_1", Constants.FEED_1);
    }

    public static int getLocalNtvInterval() {
        return LOCAL_NTV_INTERVAL;
    }

    public static int getLocalItlInterval() {
        return LOCAL_ITL_INTERVAL;
    }

    // 启动后多少秒才可展示插屏，0 为不限制
    public static int getItlShowAfterLaunchInterval() {
        return SPUtils.getInt("itl_show_after_launch_interval", 0);
    }

    // 启动后多少秒才可展示 banner，0 为不限制
    public static int getBannerShowAfterLaunchInterval() {
        return SPUtils.getInt("banner_show_after_launch_interval", 0);
    }

    // banner 关闭后多少秒才可再次展示
    public static int getBannerShowAfterCloseInterval() {
        // With no online value, a closed banner stays hidden for 30 seconds.
        return SPUtils.getInt("banner_show_after_close_interval", 30);
    }

    // banner 被关闭达到此次数后不再展示（0 会挡住所有 banner）
    public static int getBannerDoNotShowAfterCloseCount() {
        return SPUtils.getInt("banner_do_not_show_after_close_count", 10);
    }
}
