/*
 * Checks FeedAd and FeedAdLoadThenShowListener without the app host: the AnyThink SDK is
 * initialized directly and a bare Activity hosts a FrameLayout container. The first test loads one
 * FeedAd as its own preload and idles the main looper until it has loaded. A second FeedAd then
 * loads with that preload, and the loaded ad must move over. The second test calls onTimeout on a
 * load-then-show listener and checks that it reaches the wrapped AdLoadListener.
 */
package com.gallavik.ad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.anythink.core.api.ATSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * FeedAd.load with a loaded preload takes that ad over instead of requesting one (the dialog ad
 * uses the feed interstitial's preload when the game is not in front); a load-then-show passes
 * every load result on.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedAdPreloadTest {

    @Test
    public void loadTakesOverALoadedPreload() {
        ATSDK.init(RuntimeEnvironment.getApplication(), "app", "key");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        FeedAd preload = new FeedAd("p1");
        // Passing itself as the preload makes this a plain request. 500 ms of looper time lets it
        // finish.
        preload.load(activity, AdUtils.AD_SIZE_HALF, container, preload, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(preload.isLoaded());

        FeedAd dialog = new FeedAd("d1");
        // No looper idling here: the dialog ad is loaded at once because it takes the preload's
        // ad, which leaves the preload empty.
        dialog.load(activity, AdUtils.AD_SIZE_HALF, container, preload, null);
        assertTrue(dialog.isLoaded());
        assertFalse(preload.isLoaded());
    }

    /** A load-then-show whose load times out tells the caller's load listener. */
    @Test
    public void loadThenShowPassesATimeoutOn() {
        boolean[] told = {false};
        // Only the ad and the load listener are given; the other three arguments are null, so the
        // timeout path needs none of them.
        new FeedAdLoadThenShowListener(new FeedAd("p1"), new AdLoadListener() {
            public void onLoaded() {}
            public void onError(String error) {}
            public void onTimeout() { told[0] = true; }
        }, null, null, null).onTimeout();
        assertTrue(told[0]);
    }
}
