/*
 * Runs a repeating refresh of the square feed ad. start checks the interval and a run-once guard,
 * then after a short delay sets up a fixed-rate task. On each tick the task decides, from a stored
 * scope value and whether a game scene is active, whether to call FeedAdHelper3 to replace the ad
 * currently shown. start also schedules a delayed check of startFlag and restarts itself when that
 * flag is set.
 */
package com.gallavik.ad;

import com.gallavik.XlabHelper;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.ThreadUtils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class SquareAdTimer {
    private static final String TAG = "SquareAdTimer.";
    //是否在运行
    private static final AtomicBoolean running = new AtomicBoolean();

    /**
     * 自动刷新
     *
     * @param intervalSecond 间隔多少秒
     * @param origin         square box坐标在左上还是右下
     * @param json           json字符串
     */
    public static void start(int intervalSecond, final int origin, final String json) {
        // The interval from before any stored override is captured, so the delayed restart repeats
        // the caller's original arguments.
        final int finalIntervalSecond = intervalSecond;
        ThreadUtils.runOnUiThreadDelayed(() -> {
            if (startFlag.get()) {
                startFlag.set(false);
                start(finalIntervalSecond, origin, json);
            }
        }, 5555L);

        // The stored value "feed_refresh_square" works as follows: -1 turns the timer off, a
        // positive number replaces the argument, and 0 or an absent key keeps it. For example, a
        // stored 20 with an argument of 10 gives 20.
        if (SPUtils.getInt("feed_refresh_square", 0) == -1) {
            LogUtils.d(TAG + "is -1");
            return;
        } else {
            int youmengIntervalSecond = SPUtils.getInt("feed_refresh_square", 0);
            if (youmengIntervalSecond > 0) {
                intervalSecond = youmengIntervalSecond;
                LogUtils.d(TAG + "use youmeng intervalSecond " + intervalSecond);
            }
        }

        // Intervals of 5 seconds or less are refused. This check runs after the override, so a
        // stored 3 also stops the timer.
        if (intervalSecond <= 5) {
            LogUtils.d(TAG + "not start.intervalSecond=" + intervalSecond);
            return;
        }
        // getAndSet makes the check and the claim one step. After the first call that succeeds,
        // later calls return here.
        if (running.getAndSet(true)) {
            LogUtils.d(TAG + "is running");
            return;
        }
        LogUtils.d(TAG + "run intervalSecond=" + intervalSecond);

        final int finalIntervalSecond1 = intervalSecond;
        // Starts the fixed-rate task after intervalSecond × 100 ms plus 133 ms, for example 3133
        // ms for a 30-second interval.
        ThreadUtils.runOnUiThreadDelayed(() -> runTimer(finalIntervalSecond1, origin, json),
                intervalSecond * 100L + 133L);
    }

    private static final AtomicBoolean startFlag = new AtomicBoolean();

    private static void runTimer(final int intervalSecond, final int origin, final String json) {
        ThreadUtils.Task<Void> task = new ThreadUtils.Task<Void>() {
            @Override
            public Void doInBackground() {
                return null;
            }

            @Override
            public void onSuccess(Void result) {
                LogUtils.d(TAG + "start success.");
                boolean isInGameScene = XlabHelper.inGameScene.get();
                int showDistance = SPUtils.getInt("square_show_distance", 0);
                LogUtils.d(TAG + "isInGameScene=" + isInGameScene + ",show scope=" + showDistance);
                // An absent or 0 scope counts as 1, which means show everywhere. A value of 2
                // shows only in a game scene, 3 only outside one, and any other value never shows.
                if (showDistance == 0) {
                    showDistance = 1;
                }
                if (showDistance == 1) {
                    show(origin, json);
                } else if (showDistance == 2) {
                    if (isInGameScene) {
                        show(origin, json);
                    }
                } else if (showDistance == 3) {
                    if (!isInGameScene) {
                        show(origin, json);
                    }
                }
            }

            @Override
            public void onCancel() {
                LogUtils.d(TAG + "cancel");
            }

            @Override
            public void onFail(Throwable t) {
                LogUtils.e(TAG + "fail,e=" + t);
            }
        };

        // The first tick comes one interval after scheduling, and later ticks follow every
        // intervalSecond seconds. All the work is done in onSuccess, because doInBackground does
        // nothing.
        ThreadUtils.executeBySingleAtFixRate(task, intervalSecond, intervalSecond, TimeUnit.SECONDS);
    }

    private static void show(final int origin, final String json) {
        // 刷新方块广告：TYPE_REFRESH 会替换正在展示的那一个
        LogUtils.d(TAG + "show.refresh square ad");
        FeedAdHelper3.showAd(origin, 0, 0, FeedAdHelper3.TYPE_REFRESH, json);
    }
}
