/*
 * Runs code on the main thread through one shared Handler and runs Task jobs on a fixed schedule
 * on background threads. A Task does its work on the pool thread and posts the result or the error
 * back to the main thread.
 */
package com.gallavik.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 主线程调度与简单的后台定时任务
 */
public class ThreadUtils {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the code runs at once, so the caller sees its effects before
        // returning; from other threads it runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HANDLER.post(runnable);
        }
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        // Always posted, even from the main thread, so it never runs before the delay has passed.
        HANDLER.postDelayed(runnable, delayMillis);
    }

    /**
     * 后台任务：doInBackground 在单线程池中执行，结果回到主线程
     */
    public abstract static class Task<T> implements Runnable {
        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(T result);

        public abstract void onCancel();

        public abstract void onFail(Throwable t);

        @Override
        public void run() {
            try {
                final T result = doInBackground();
                // Result and error are both posted, so onSuccess and onFail always run on the main
                // thread.
                HANDLER.post(() -> onSuccess(result));
            } catch (final Throwable t) {
                HANDLER.post(() -> onFail(t));
            }
        }
    }

    /**
     * 单线程按固定频率执行任务
     */
    public static <T> void executeBySingleAtFixRate(Task<T> task, long initialDelay, long period, TimeUnit unit) {
        // Each call makes a new single-thread executor; because run catches every Throwable, a
        // failing doInBackground does not stop the schedule, and a slow run delays the next one
        // rather than overlapping it.
        ScheduledExecutorService pool = Executors.newSingleThreadScheduledExecutor();
        pool.scheduleAtFixedRate(task, initialDelay, period, unit);
    }
}
