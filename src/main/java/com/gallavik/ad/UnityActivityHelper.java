/*
 * Reports whether the Unity game activity, whose class name AppUtils supplies, is missing from the
 * foreground.
 */
package com.gallavik.ad;

import android.app.Activity;

import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.utils.AppUtils;

/**
 * 游戏（Unity）activity 相关
 */
public class UnityActivityHelper {

    // 游戏 activity 不在前台（未配置、无当前 activity 或前台不是游戏）时为 true
    public static boolean isActivityEmpty() {
        Activity activity = ActivityLifecycleTracker.getCurrentActivity();
        String name = AppUtils.getUnityActivityName();
        // The null check and the empty-name check run first, so getClass() is never reached on a
        // null activity and an empty name never takes part in the class-name comparison.
        return activity == null || name.isEmpty() || !activity.getClass().getName().equals(name);
    }
}
