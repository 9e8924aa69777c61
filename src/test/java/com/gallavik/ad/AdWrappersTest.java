package com.gallavik.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATSDK;
import com.gallavik.Config;
import com.gallavik.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each ad wrapper over the stand-in SDK: load-then-show shows into the container and its close
 * control reaches onClose; an empty placement id reaches onError.
 */
@RunWith(RobolectricTestRunner.class)
public class AdWrappersTest {
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() {
        ATSDK.init(RuntimeEnvironment.getApplication(), "app", "key");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        container = new FrameLayout(activity);
        root.addView(container);
    }

    private AdLoadListener load(String tag) {
        return new AdLoadListener() {
            public void onLoaded() { events.add(tag + ".loaded"); }
            public void onError(String e) { events.add(tag + ".error"); }
            public void onTimeout() { events.add(tag + ".timeout"); }
        };
    }

    private AdShowListener show(String tag) {
        return new AdShowListener() {
            public void onShown() { events.add(tag + ".shown"); }
            public void onClose() { events.add(tag + ".close"); }
            public void onRewarded() { events.add(tag + ".rewarded"); }
            public void onError(String e) { events.add(tag + ".showError"); }
        };
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The stand-in SDK's close control. */
    private static View close(View v) {
        if ("anythink_close".contentEquals(String.valueOf(v.getContentDescription()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = close(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private void assertEvents(String... expected) {
        assertEquals(Arrays.asList(expected), events);
    }

    @Test
    public void banner() {
        new BannerAd().loadAndShowAd(activity, "b1", container, load("ad"), show("ad"));
        idle(500);
        assertEquals(1, container.getChildCount());
        close(container).performClick();
        new BannerAd().loadAd(activity, container, "", load("empty"));
        idle(500);
        assertEvents("ad.loaded", "ad.shown", "ad.close", "empty.error");
    }

    @Test
    public void fullscreenVideo() {
        new FullscreenVideoAd().loadAndShowAd(activity, "i1", null, load("ad"), show("ad"));
        idle(500);
        close(activity.getWindow().getDecorView()).performClick();
        new FullscreenVideoAd().loadAd(activity, null, "", load("empty"));
        idle(500);
        assertEvents("ad.loaded", "ad.shown", "ad.close", "empty.error");
    }

    @Test
    public void splashDismissesItself() {
        new SplashAd().loadAndShowAd(activity, "s1", container, load("ad"), show("ad"));
        idle(500);
        assertEquals(1, container.getChildCount());
        idle(4000);
        new SplashAd().loadAndShowAd(activity, "", container, load("empty"), show("empty"));
        idle(500);
        assertEvents("ad.loaded", "ad.shown", "ad.close", "empty.error");
    }

    @Test
    public void nativeIsExpressAndClosesFromFrame() {
        new NativeAd().loadAndShowAd(activity, "n1", container, load("ad"), show("ad"));
        idle(500);
        assertEquals(1, container.getChildCount());
        AdUtils.NativeViewCloseIv.performClick();
        new NativeAd().loadAd(activity, container, "", load("empty"));
        idle(500);
        assertEvents("ad.loaded", "ad.shown", "ad.close", "empty.error");
    }

    @Test
    public void feedSelfRenderedAndTakesOverPreload() {
        FeedAd.setType(FeedAd.TYPE_FEED_INTERSTITIAL_AD);
        new FeedAd("f1").loadAndShowAd(activity, "", container, load("ad"), show("ad"));
        idle(500);
        container.findViewById(R.id.closeIv).performClick();
        new FeedAd("").loadAd(load("empty"));
        idle(500);
        assertEvents("ad.loaded", "ad.shown", "ad.close", "empty.error");

        FeedAd preload = new FeedAd("p1");
        preload.load(activity, AdUtils.AD_SIZE_HALF, container, preload, null);
        idle(500);
        FeedAd dialog = new FeedAd("d1");
        dialog.load(activity, AdUtils.AD_SIZE_HALF, container, preload, null);
        assertTrue(dialog.isLoaded());
        assertFalse(preload.isLoaded());
    }

    @Test
    public void feedBannerUsesFeedPlacement() {
        String[] ids = Config.AD_ID_FEED_ARR;
        try {
            Config.AD_ID_FEED_ARR = new String[]{"fb1"};
            new FeedBannerAd().loadAndShowAd(activity, "", container, load("ad"), show("ad"));
            idle(500);
            container.getChildAt(0).performClick();
            Config.AD_ID_FEED_ARR = new String[]{""};
            new FeedBannerAd().loadAd(activity, container, "", load("empty"));
            idle(500);
            assertEvents("ad.loaded", "ad.shown", "ad.close", "empty.error");
        } finally {
            Config.AD_ID_FEED_ARR = ids;
        }
    }
}
