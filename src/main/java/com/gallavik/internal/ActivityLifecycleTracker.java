/*
 * Follows the app's activities through the Application lifecycle callbacks and keeps static state
 * that other code reads: the latest created or resumed activity, a count of started activities
 * that decides foreground or background, and whether the resumed activity is an ad pop-up page.
 * register must run before the first activity is created, since it resets that state and installs
 * the callbacks. Resume and pause events are passed on to ActivityTracker and PromoSDK, and flags
 * left by ad flows are logged and cleared when the next activity is created.
 */
package com.gallavik.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.gallavik.promo.PromoSDK;
import com.gallavik.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 跟踪应用内 activity 的生命周期：当前 activity、前后台、顶部是否为广告弹出页
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "ActivityLifecycleTracker.";

    // SDK 自己的广告弹出页，以及广告联盟的全屏页所在的包
    private static final String[] POP_ACTIVITY_PREFIXES = {
            "com.gallavik.ui.AdBaseActivity",
            "com.gallavik.ui.InterstitialAdActivity",
            "com.anythink.",
            "com.mbridge.",
    };

    // 最近创建或恢复的 activity；结束后仍保留，启动流程随后可从它打开下一个页面
    private static WeakReference<Activity> mCurrentActivity = new WeakReference<>(null);
    /**
     * Started minus stopped activities; Android starts the next activity before stopping the
     * previous one, so a switch inside the app never brings this to 0.
     */
    private static int mStartedCount = 0;
    // 顶部是广告弹出页
    public static boolean mTopIsPopActivity = false;
    // 广告流程留下的标记，随下一次 activity 切换记录到日志
    private static final List<String> mFlags = new ArrayList<>();

    /** XlabHelper.initSDK 调用，每个 Application 一次；从无 activity 的状态开始跟踪 */
    public static void register(Application application) {
        mCurrentActivity = new WeakReference<>(null);
        mStartedCount = 0;
        mTopIsPopActivity = false;
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
    }

    public static Activity getCurrentActivity() {
        return mCurrentActivity.get();
    }

    /** 没有可见的 activity 时为后台 */
    public static boolean isInBackground() {
        // Uses <= rather than == so a count that has gone below zero still reads as background.
        return mStartedCount <= 0;
    }

    public static void addFlag(String flag) {
        LogUtils.d(TAG + "addFlag " + flag);
        // Flags may be added from any thread, so the list is locked here and where it is read and
        // cleared.
        synchronized (mFlags) {
            mFlags.add(flag);
        }
    }

    private static boolean isPopActivity(Activity activity) {
        String name = activity.getClass().getName();
        for (String prefix : POP_ACTIVITY_PREFIXES) {
            // Matching is by prefix, so every class in the listed packages counts, e.g. any
            // com.mbridge. class.
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (mFlags) {
            LogUtils.d(TAG + "onActivityCreated " + activity.getClass().getName() + (mFlags.isEmpty() ? "" : ",flags=" + mFlags));
            // Cleared after logging, so each flag is reported once, with the activity created
            // next.
            mFlags.clear();
        }
        mCurrentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogUtils.d(TAG + "onActivityResumed " + activity.getClass().getName());
        mCurrentActivity = new WeakReference<>(activity);
        // Recomputed on every resume, so coming back from an ad page to the game sets it back to
        // false.
        mTopIsPopActivity = isPopActivity(activity);
        ActivityTracker.onActivityResumed(activity);
        PromoSDK.onResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        PromoSDK.onPause(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Paired with the increment in onActivityStarted; the background log fires only when the
        // last visible activity stops.
        mStartedCount--;
        if (isInBackground()) {
            LogUtils.d(TAG + "app goes to background");
        }
        PromoSDK.onActivityStopped();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
