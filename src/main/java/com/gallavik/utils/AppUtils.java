/*
 * Reads app facts from the PackageManager and from Config through the global context. Each lookup
 * catches its own errors and returns a fixed fallback, so callers always get a value. The game
 * activity's orientation depends on the class name read from the GAME_ACTIVITY meta-data.
 */
package com.gallavik.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.gallavik.Config;
import com.gallavik.Xlab;

/**
 * 应用信息
 */
public class AppUtils {
    private static final String TAG = "AppUtils.";

    /**
     * 游戏主 activity 的类名，读 application 的 meta-data GAME_ACTIVITY，没有时为 ""
     */
    public static String getUnityActivityName() {
        try {
            Context context = Xlab.getContext();
            // Without GET_META_DATA the returned info carries no metaData bundle.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                String name = metaData.getString("GAME_ACTIVITY");
                if (name != null) {
                    return name;
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG + "getUnityActivityName error,e=" + e);
        }
        return "";
    }

    /**
     * 游戏 activity 在 manifest 中的 screenOrientation，取不到时为 -1（unspecified）
     */
    public static int getUnityActivityScreenOrientation() {
        try {
            Context context = Xlab.getContext();
            ActivityInfo info = context.getPackageManager().getActivityInfo(
                    new ComponentName(context, getUnityActivityName()), 0);
            return info.screenOrientation;
        } catch (Exception e) {
            LogUtils.e(TAG + "getUnityActivityScreenOrientation error,e=" + e);
        }
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    public static String getAdChannel() {
        return Config.AD_CHANNEL;
    }

    public static String getPromoChannel() {
        return Config.PROMO_CHANNEL;
    }

    public static boolean isThisAdChannel(String channel) {
        // The comparison ignores case, so "ABC" matches a channel configured as "abc".
        return getAdChannel().equalsIgnoreCase(channel);
    }

    public static boolean getIsPortrait(Context context) {
        // Reads the current configuration, so the result follows rotation; landscape and undefined
        // orientations both give false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 应用名，取不到时为 "0"
     */
    public static String getAppName() {
        try {
            Context context = Xlab.getContext();
            PackageManager pm = context.getPackageManager();
            CharSequence label = pm.getApplicationLabel(context.getApplicationInfo());
            // An empty label also falls through to "0".
            if (label != null && label.length() > 0) {
                return label.toString();
            }
        } catch (Exception e) {
            LogUtils.e(TAG + "getAppName error,e=" + e);
        }
        return "0";
    }

    public static boolean isAppDebug(Context context) {
        try {
            // Tests the debuggable flag of the installed app, which comes from the build, not from
            // whether a debugger is attached.
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }
}
