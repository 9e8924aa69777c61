// Stand-in for the Bytedance AppLog (Ranger) SDK: writes each event to the log, nothing is sent.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/** 事件上报：每个事件（名字 + 参数）写到日志，设置了 logger 时也交给它 */
public class AppLog {
    private static final String TAG = "AppLog";
    private static InitConfig config;

    public static void init(Context context, InitConfig initConfig) {
        // Storing the config is all init does here, while the real SDK also registers the device
        // and starts reporting.
        config = initConfig;
        log("init " + initConfig, null);
    }

    public static void onResume(Context context) {
        log("onResume " + name(context), null);
    }

    public static void onPause(Context context) {
        log("onPause " + name(context), null);
    }

    public static void onEventV3(String event, JSONObject params) {
        log("onEventV3 event=" + event + ", params=" + (params == null ? "{}" : params.toString()), null);
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getName();
    }

    private static void log(String message, Throwable t) {
        if (config == null) {
            message = "(not init) " + message;
        }
        Log.d(TAG, message, t);
        if (config != null && config.getLogger() != null) {
            config.getLogger().log(message, t);
        }
    }
}
