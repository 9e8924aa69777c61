/*
 * Puts back, by reflection, the static fields of the activity tracker and of the promo and game
 * SDK classes, plus a few public flags, to their fresh-process values, and clears the Robolectric
 * log. Tests call reset before starting an AppHost. reachGame and appLogHas then drive the host
 * and read the log that reset emptied.
 */
package com.gallavik;

import com.gallavik.game.GameSDK;
import com.gallavik.internal.ActivityTracker;
import com.gallavik.promo.PromoSDK;
import com.gallavik.ui.SplashActivity;

import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Puts the start flow's static state back to a fresh process: the tests of one run share these
 * classes, and each test starts the app anew.
 */
public final class CoreState {

    /**
     * Each named field must exist on its class, or set throws IllegalStateException. The tracker's
     * final atomics are zeroed in place, while plain statics such as checkIsInSplashNum get their
     * start value, here -2.
     */
    public static void reset() {
        set(ActivityTracker.class, "currentActivityHashCode", new AtomicLong(0));
        set(ActivityTracker.class, "mAdLoading", new AtomicBoolean());
        set(ActivityTracker.class, "enterGameFirst", true);
        set(ActivityTracker.class, "SplashActivityFirstTime", 0L);
        set(ActivityTracker.class, "GameActivityFirstTime", 0L);
        set(ActivityTracker.class, "checkIsInSplashNum", -2);
        set(ActivityTracker.class, "timeoutGotoGame", false);
        set(ActivityTracker.class, "isFirstLogin", true);
        set(ActivityTracker.class, "checkLoginNum", 0);
        set(ActivityTracker.class, "isHavePrivacy", false);
        set(ActivityTracker.class, "isInit", false);
        set(ActivityTracker.class, "isGOEnd", false);
        set(ActivityTracker.class, "isShowingDialog", false);
        set(ActivityTracker.class, "isFirstGotoGame", true);
        set(PromoSDK.class, "isInitEnd", false);
        set(PromoSDK.class, "init", new AtomicBoolean());
        set(GameSDK.class, "isCopyTrue", false);
        set(GameSDK.class, "isFirstCopyError", true);
        Constants.PREF_IS_LOGIN_END = false;
        Constants.PREF_IS_GOTO_GAME = false;
        SplashActivity.SPLASH_ACTIVITY_IS_GAMEOVER = false;
        ShadowLog.clear();
    }

    /**
     * Runs until the game activity is in front, then one more second so that the ads it preloads
     * have answered (a load left half-done would keep its helper "loading" for the next test).
     */
    public static com.gallavik.hcrzzrr.MainActivity reachGame(AppHost host) {
        // 15 s is the longest wait for the game. The extra second follows even when the game was
        // reached sooner.
        com.gallavik.hcrzzrr.MainActivity game = host.runUntil(com.gallavik.hcrzzrr.MainActivity.class, 15000);
        host.run(1000);
        return game;
    }

    /** True when the AppLog stand-in logged a line containing text. */
    public static boolean appLogHas(String text) {
        // Only the AppLog tag is searched, by substring, so a short text matches a longer line;
        // for example event=EARLY_EVENT matches the full line with its params.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppLog");
        for (ShadowLog.LogItem item : logs) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static void set(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            if (java.lang.reflect.Modifier.isFinal(field.getModifiers())) {
                // final atomics: reset their content instead of the reference
                Object current = field.get(null);
                // Only AtomicBoolean and AtomicLong are handled. Any other final field is left as
                // it is and the call returns without error.
                if (current instanceof AtomicBoolean) {
                    ((AtomicBoolean) current).set(((AtomicBoolean) value).get());
                } else if (current instanceof AtomicLong) {
                    ((AtomicLong) current).set(((AtomicLong) value).get());
                }
                return;
            }
            // Non-final statics are replaced outright; the null target works because every field
            // set here is static.
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            // A field that is absent or refuses access is reported with its class and field name,
            // such as ActivityTracker.isInit.
            throw new IllegalStateException(type.getSimpleName() + "." + name, e);
        }
    }
}
