package com.gallavik.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.anythink.core.api.ATSDK;
import com.anythink.core.common.PlaceholderAd;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.gallavik.ui.AdBaseActivity;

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
 * RewardVideoAd over the stand-in ATRewardVideoAd: the reward reaches onRewarded only when the
 * video plays to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoAdTest {
    private final List<String> calls = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        ATSDK.init(RuntimeEnvironment.getApplication(), "app", "key");
        activity = Robolectric.buildActivity(AdBaseActivity.class).setup().get();
    }

    @Test
    public void rewardAfterFullPlayNoneOnEarlyClose() {
        RewardVideoAd ad = load("reward_1");
        assertTrue(ad.isLoaded());
        ad.showAd(activity, null, showListener());
        idle(ATRewardVideoAd.PLAY_MS);
        close();
        assertEquals(List.of("loaded", "shown", "rewarded", "close"), calls);
        assertFalse(ad.isLoaded());

        calls.clear();
        RewardVideoAd ad2 = load("reward_1");
        ad2.showAd(activity, null, showListener());
        idle(1000);
        close();
        idle(ATRewardVideoAd.PLAY_MS);
        assertEquals(List.of("loaded", "shown", "close"), calls);
    }

    @Test
    public void failedLoadGoesToOnErrorAndShowReportsUnLoad() {
        RewardVideoAd ad = load("");
        assertEquals(1, calls.size());
        assertTrue(calls.get(0), calls.get(0).startsWith("loadError:"));
        assertFalse(ad.isLoaded());

        ad.showAd(activity, null, showListener());
        assertEquals("showError:unLoad", calls.get(1));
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

    // the stand-in's close control on the covering ad view
    private void close() {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, PlaceholderAd.CLOSE_DESC,
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, found.size());
        found.get(0).performClick();
        idle(0);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
