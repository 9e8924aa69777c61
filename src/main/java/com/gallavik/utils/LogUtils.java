/*
 * Sends debug and error logs under the single tag "xlab", with overloads that print only when a
 * flag is true.
 */
package com.gallavik.utils;

import android.util.Log;

/**
 * 日志工具，tag 统一为 "xlab"
 */
public class LogUtils {
    private static final String TAG = "xlab";

    public static void d(String msg) {
        // String.valueOf means a null message prints as "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /** show 为 false 时不打印 */
    public static void d(boolean show, String msg) {
        if (show) {
            d(msg);
        }
    }

    public static void e(boolean show, String msg) {
        if (show) {
            e(msg);
        }
    }
}
