/*
 * Reads the banner settings from SPUtils, where a switch is on only when its stored int is 1.
 */
package com.gallavik.backstage.jsondata;

import com.gallavik.utils.SPUtils;

/**
 * Banner 后台参数。
 */
public class BannerConfig {

    // banner 距底部留空(dp)，0 不留
    public static int getPositionBottomLeave() {
        return SPUtils.getInt("banner_bottom_leave", 0);
    }

    // 是否缓存(预加载)，关闭时展示前才加载
    public static boolean getIsOpenCache() {
        return SPUtils.getInt("banner_open_cache", 1) == 1;
    }
}
