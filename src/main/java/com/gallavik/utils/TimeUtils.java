/*
 * Stores the time of the first open in SharedPreferences and reads it back, with 0 meaning not yet
 * stored.
 */
package com.gallavik.utils;

/**
 * 时间记录
 */
public class TimeUtils {
    private static final String TAG = "TimeUtils.";
    public static final String KEY_FIRST_OPEN_TIME = "first_open_time";

    /** 只在首次进入游戏时记录（毫秒），之后不再覆盖 */
    public static void setFirstOpenTime() {
        // A value of 0 means nothing is stored yet, so the first call writes the current time and
        // later calls keep it.
        if (SPUtils.getLong(KEY_FIRST_OPEN_TIME, 0L) == 0L) {
            long now = System.currentTimeMillis();
            SPUtils.put(KEY_FIRST_OPEN_TIME, now);
            LogUtils.d(TAG + "setFirstOpenTime " + now);
        }
    }

    public static long getFirstOpenTime() {
        return SPUtils.getLong(KEY_FIRST_OPEN_TIME, 0L);
    }
}
