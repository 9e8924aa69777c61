/*
 * Drives RewardVideoAd directly against the placeholder ad SDK and records every listener callback
 * as a string in calls, so each test can check both what came back and in what order. The load
 * helper starts a load and then advances the main looper by the placeholder's load delay, so the
 * callback has fired before anything is asserted. The examine-mode test instead asks
 * RewardVideoAdHelper after a full start of the host.
 */
package com.gallavik.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.anythink.core.api.ATSDK;
import com.anythink.core.common.PlaceholderAd;
import com.gallavik.AppHost;
import com.gallavik.CoreState;
import com.gallavik.ui.AdBaseActivity;
import com.gallavik.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * RewardVideoAd's error paths: a failed load reaches onError, and a show without a loaded ad
 * reports "unLoad" (the reward itself: AdShowJobsTest.rewardVideoTwice); the helper's answer in
 * examine mode.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoAdTest {
    /**
     * Holds one entry per callback, in the order they fire, filled both by the load helper's
     * listener and by showListener.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        // Initialised before every test, ahead of any load that goes through the SDK.
        ATSDK.init(RuntimeEnvironment.getApplication(), "app", "key");
        activity = Robolectric.buildActivity(AdBaseActivity.class).setup().get();
    }

    @Test
    public void failedLoadGoesToOnErrorAndShowReportsUnLoad() {
        // An empty placement id is the failing input here: the load ends in onError rather than
        // onLoaded, and the ad stays unloaded.
        RewardVideoAd ad = load("");
        assertEquals(1, calls.size());
        assertTrue(calls.get(0), calls.get(0).startsWith("loadError:"));
        assertFalse(ad.isLoaded());

        // The load left exactly one entry, so the show's answer is at index 1; showing an unloaded
        // ad goes to onError with unLoad, not to onShown.
        ad.showAd(activity, null, showListener());
        assertEquals("showError:unLoad", calls.get(1));
    }

    /** Examine mode with no ad ready and the cache on: the request is answered once, with success. */
    @Test
    public void examineModeAnswersOnce() {
        CoreState.reset();
        AdKit.resetAdState();
        AppHost host = new AppHost().start();
        AdKit.startGame(host);
        // These two stored flags set up the mode named in the test's description before the helper
        // is asked.
        SPUtils.put("is_examine", 1);
        SPUtils.put("is_must_show", 0);
        // Sets the helper's mAd field to null, so no ad is ready when showAd runs.
        AdKit.set(RewardVideoAdHelper.class, "mAd", null);
        List<Boolean> results = new ArrayList<>();
        RewardVideoAdHelper.showAd(results::add);
        // Half a second of host time lets any posted answer arrive; if the helper answered twice,
        // the list would hold two entries and the check would fail.
        host.run(500);
        assertEquals("[true]", results.toString());
    }

    private RewardVideoAd load(String placementId) {
        RewardVideoAd ad = new RewardVideoAd();
        ad.loadAd(activity, null, placementId, new AdLoadListener() {
            @Override
            public void onLoaded() {
                calls.add("loaded");
            }

            @Override
            public void onError(String error) {
                calls.add("loadError:" + error);
            }

            @Override
            public void onTimeout() {
                calls.add("timeout");
            }
        });
        // Advances the main looper just far enough for the placeholder's delayed load callback to
        // run.
        idle(PlaceholderAd.LOAD_DELAY_MS);
        return ad;
    }

    private AdShowListener showListener() {
        return new AdShowListener() {
            @Override
            public void onShown() {
                calls.add("shown");
            }

            @Override
            public void onClose() {
                calls.add("close");
            }

            @Override
            public void onRewarded() {
                calls.add("rewarded");
            }

            @Override
            public void onError(String error) {
                calls.add("showError:" + error);
            }
        };
    }

    /**
     * Runs everything posted to the main looper within the next ms of virtual time; this does not
     * sleep in real time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
