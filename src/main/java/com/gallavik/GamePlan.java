/*
 * Dispatches a game "mean" event by its name. Only "showSquareAdMean" is acted on: it posts a
 * FeedAdHelper.showAd call to the UI thread with the special position and the raw parameter
 * string. Any other name is only logged.
 */
package com.gallavik;

import com.gallavik.ad.FeedAdHelper;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.ThreadUtils;

/**
 * 游戏方案事件：按 mean 分发到对应的广告
 */
public class GamePlan {
    private static final String TAG = "GamePlan.";

    // 方块广告走 FeedAdHelper 的特殊位置 101，由其转交 FeedAdHelper3
    private static final int GRAVITY_SPECIAL = 101;

    public static void ymAdEvent(String mean, String para) {
        LogUtils.d(TAG + "ymAdEvent,mean=" + mean + ",para=" + para);
        if ("showSquareAdMean".equals(mean)) {
            // The para string is passed through unchanged. XlabHelper.showSquareAd builds it in
            // the "Native_Special_type:3_x:.._y:.._h:.._w:.." form.
            ThreadUtils.runOnUiThread(() -> FeedAdHelper.showAd(GRAVITY_SPECIAL, 0, 0, FeedAdHelper.TYPE_SPOT, para));
        } else {
            LogUtils.d(TAG + "ymAdEvent,unknown mean " + mean);
        }
    }
}
