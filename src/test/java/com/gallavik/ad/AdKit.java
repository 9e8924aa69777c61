/*
 * Holds helpers shared by the ad tests. resetAdState puts every ad config and helper class back to
 * not showing, not loading and no ad, with an empty, detached container. startGame waits for the
 * game and clears the log, event and count read AppLog lines, and feedAd, close and clickClose
 * search the visible view tree. get and set reach private static fields by reflection and tolerate
 * fields a class lacks, so one list of field names can cover every helper class.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.common.PlaceholderAd;
import com.anythink.nativead.api.ATNativeAdView;
import com.gallavik.AppHost;
import com.gallavik.R;
import com.gallavik.backstage.jsondata.FeedBannerConfig;
import com.gallavik.backstage.jsondata.FeedNativeConfig;
import com.gallavik.backstage.jsondata.HalfInterConfig;
import com.gallavik.backstage.jsondata.InterConfig;
import com.gallavik.backstage.jsondata.NativeConfig;
import com.gallavik.backstage.jsondata.RewardConfig;
import com.gallavik.hcrzzrr.MainActivity;

import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/** Shared pieces of the ad helper tests: a fresh ad state, the game, the ad on screen. */
final class AdKit {

    /** Ad state is static and outlives a test (one process runs them all). */
    static void resetAdState() {
        InterConfig.setIsShowing(false);
        InterConfig.setIsLoading(false);
        // Show times set to 0 lift the cooldowns, so a test's first request is not refused for
        // timing.
        InterConfig.setShowTime(0);
        HalfInterConfig.setIsShowing(false);
        HalfInterConfig.setIsLoading(false);
        NativeConfig.setIsShowing(false);
        NativeConfig.setIsLoading(false);
        NativeConfig.setShowTime(0);
        FeedNativeConfig.setIsShowing(false);
        FeedNativeConfig.setIsLoading(false);
        FeedNativeConfig.setShowTime(0);
        FeedBannerConfig.setIsShowing(false);
        FeedBannerConfig.setShowTime(0);
        RewardConfig.setIsShowing(false);
        RewardConfig.setIsLoading(false);
        // The same seven fields are written on every helper class, and set skips any field a class
        // does not declare.
        for (Class<?> helper : new Class<?>[]{FeedAdHelper.class, FeedAdHelper2.class, FeedAdHelper3.class, FeedAdHelper5.class,
                NativeAdHelper.class, BannerAdHelper2.class, FeedDialogAdHelper.class, NativeDialogAdHelper.class,
                FeedInterstitialAdHelper.class, FeedSplashAdHelper.class, InterstitialAdHelper.class,
                HalfInterstitialAdHelper.class}) {
            set(helper, "mAd", null);
            set(helper, "isShowing", false);
            set(helper, "tryLoadNum", 0);
            set(helper, "isLoaded", false);
            set(helper, "mAdLoading", false);
            set(helper, "showLoadNum", 0);
            set(helper, "retryNum", 0);
            // get returns null when the class has no mContainer field, so both null checks below
            // also cover that case.
            ViewGroup container = (ViewGroup) get(helper, "mContainer");
            if (container != null) {
                container.removeAllViews();
            }
            // A view can have only one parent, so a container left attached would make adding it
            // to another view group throw.
            if (container != null && container.getParent() != null) {
                ((ViewGroup) container.getParent()).removeView(container);
            }
        }
        set(FeedAdHelper.class, "isFeed1", true);
        // The insertIsShowing flags are public and are set directly.
        FeedAdHelper.insertIsShowing = false;
        FeedDialogAdHelper.insertIsShowing = false;
        ShadowLog.clear();
    }

    static MainActivity startGame(AppHost host) {
        // Waits up to 20 s, then one more second for preloads, and clears the log so that events
        // counted later belong to the test.
        MainActivity game = host.runUntil(MainActivity.class, 20000);
        host.run(1000);
        ShadowLog.clear();
        return game;
    }

    /** True when AppLog got the event with a parameter text holding msg ("" for any). */
    static boolean event(String name, String msg) {
        return count(name, msg) > 0;
    }

    static int count(String name, String msg) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
            // A line counts only when it starts with the exact event name followed by a comma and
            // holds msg anywhere. So AD_FEED does not match AD_FEED_LOAD_FAIL, and an empty msg
            // matches every line of that event.
            if (item.msg.startsWith("onEventV3 event=" + name + ",") && item.msg.contains(msg)) {
                n++;
            }
        }
        return n;
    }

    /** The self-rendered (feed) ad view, or null. */
    static View feedAd(Activity activity) {
        // Searches from the window's decor view for the first visible ATNativeAdView.
        return find(activity.getWindow().getDecorView(), ATNativeAdView.class, 0, null);
    }

    /** An ad's close control: feed close image or the SDK's own (the native frame's works only after a click). */
    static View close(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The close image is looked up by id first. The fallback is the view whose content
        // description equals PlaceholderAd.CLOSE_DESC.
        View v = find(root, null, R.id.closeIv, null);
        if (v == null) v = find(root, null, 0, PlaceholderAd.CLOSE_DESC);
        return v;
    }

    static void clickClose(AppHost host) {
        View close = close(host.front());
        // Fails with the screen dump when no close control is visible, rather than a null pointer
        // on the click.
        if (close == null) {
            throw new AssertionError("no close control on\n" + host.screen());
        }
        close.performClick();
        // Half a second after the click lets the close take effect before the caller checks the
        // front activity.
        host.run(500);
    }

    private static View find(View view, Class<?> type, int id, String desc) {
        // A view that is not visible ends the search for its whole subtree, so hidden ads and
        // controls are never returned.
        if (view.getVisibility() != View.VISIBLE) return null;
        // A view matches on any one of type, id or content description, and 0 or null switches
        // that test off. String.valueOf turns an absent description into the text null.
        if ((type != null && type.isInstance(view)) || (id != 0 && view.getId() == id)
                || (desc != null && desc.contentEquals(String.valueOf(view.getContentDescription())))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // The search is depth-first in child order, and the first match wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, id, desc);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A host page that leaves the game visible: translucent window, no action bar. */
    static boolean translucentWithNoTitle(Activity page) {
        TypedValue translucent = new TypedValue();
        page.getTheme().resolveAttribute(android.R.attr.windowIsTranslucent, translucent, true);
        // The data is nonzero when the theme sets windowIsTranslucent true, and a null action bar
        // means the page has no title bar.
        return translucent.data != 0 && page.getActionBar() == null;
    }

    static Object get(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (NoSuchFieldException e) {
            // An absent field reads as null, so callers can probe classes that lack it.
            return null;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            Object current = field.get(null);
            // An AtomicBoolean field keeps its object and takes the value, which must then be a
            // Boolean; any other field is assigned the value.
            if (current instanceof java.util.concurrent.atomic.AtomicBoolean) {
                ((java.util.concurrent.atomic.AtomicBoolean) current).set((Boolean) value);
            } else {
                field.set(null, value);
            }
        } catch (NoSuchFieldException e) {
            // not every helper has every field
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
