/*
 * Logs every ad event and forwards it to the promo channel's event log only when the configured
 * upload platform is "channel".
 */
package com.gallavik.backstage;

import com.gallavik.Config;
import com.gallavik.promo.PromoSDK;
import com.gallavik.utils.LogUtils;

/**
 * 广告数据上报到 Config.UPLOAD_PLATFORM 指定的平台。
 */
public class uploadPlatform {
    private static final String TAG = "uploadPlatform.";

    /**
     * "channel": the promo channel's event log (PromoSDK.eventLog goes straight to the channel,
     * not back through XlabHelper).
     */
    public static void uploadAdData(String event, String type, String msg) {
        LogUtils.d(TAG + "uploadAdData,platform=" + Config.UPLOAD_PLATFORM + ",event=" + event + ",type=" + type + ",msg=" + msg);
        // Any other platform value only writes the log line; nothing is sent anywhere.
        if (Config.UPLOAD_PLATFORM.equals("channel")) {
            PromoSDK.eventLog(event, type, msg);
        }
    }
}
