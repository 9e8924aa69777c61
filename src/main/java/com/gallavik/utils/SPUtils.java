/*
 * Reads and writes typed values in one private SharedPreferences file named after the package,
 * fetched through the global context on each call. The single-argument getters give fixed
 * defaults: "", -1 and false.
 */
package com.gallavik.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallavik.Xlab;

/**
 * 应用的 SharedPreferences 读写
 */
public class SPUtils {

    private static SharedPreferences sp() {
        Context context = Xlab.getContext();
        // This file name and mode match the default preferences file, so values are shared with
        // code that uses that file.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static void put(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // the call sees the new value.
        sp().edit().putString(key, value).apply();
    }

    public static void put(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static void put(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public static void put(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    /** 未保存时返回 "" */
    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        // A key stored with a different type makes the typed getter throw ClassCastException.
        return sp().getString(key, defValue);
    }

    /** 未保存时返回 -1 */
    public static int getInt(String key) {
        return getInt(key, -1);
    }

    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return sp().getLong(key, defValue);
    }

    /** 未保存时返回 false */
    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }
}
