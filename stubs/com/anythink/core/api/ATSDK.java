// Stand-in for the AnyThink (TopOn) ad SDK: a plain local placeholder ad, no network.
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

/** SDK 初始化：记下 appId/appKey，之后的加载才会成功 */
public class ATSDK {
    private static final String TAG = "anythink";
    private static volatile boolean inited = false;

    public static void init(Context context, String appId, String appKey) {
        if (context == null || appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) {
            Log.e(TAG, "ATSDK.init failed: context, appId and appKey are required");
            return;
        }
        inited = true;
        Log.i(TAG, "ATSDK.init appId=" + appId + " (local placeholder ads, no network)");
    }

    public static boolean isInited() {
        return inited;
    }
}
