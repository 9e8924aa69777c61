/*
 * Calls the ad helpers' static show, hide and load methods as a game would. Each test starts from
 * a game activity brought up by a fresh AppHost after CoreState and ad state are reset. setUp also
 * clears the cooldowns, the NTV_CD preference and FeedAdHelper5's time fields set through
 * AdKit.set, so shows can follow one another within one test. Results are read from host.screen,
 * host.front, AdKit.feedAd and the logged events. ShadowLog is cleared before a step whose events
 * are checked, so earlier lines cannot satisfy the assertion.
 */
package com.gallavik.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gallavik.AppHost;
import com.gallavik.CoreState;
import com.gallavik.hcrzzrr.MainActivity;
import com.gallavik.ui.AdBaseActivity;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.SizeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The ad calls a game makes beyond the demo's buttons, from the game activity after the app's
 * start.
 */
@RunWith(RobolectricTestRunner.class)
public class GameAdCallsTest {
    private AppHost host;
    private MainActivity game;

    @Before
    public void setUp() {
        CoreState.reset();
        AdKit.resetAdState();
        host = new AppHost().start();
        game = AdKit.startGame(host);
        // show and load cooldowns count wall-clock time; these checks chain shows
        SPUtils.put("NTV_CD", 0);
        AdKit.set(FeedAdHelper5.class, "showExeTime", 0L);
        AdKit.set(FeedAdHelper5.class, "mAdLoadingTime", 0L);
    }

    @Test
    public void secondBannerShowsClosesAndPreloads() {
        BannerAdHelper2.showAd(Gravity.TOP);
        host.run(1000);
        assertTrue(host.screen(), host.screen().contains("Banner AD"));
        // Cleared after the show so the load success below can only come from the close's reload.
        ShadowLog.clear();
        AdKit.clickClose(host);
        assertFalse(host.screen().contains("Banner AD"));
        host.run(4000);
        assertTrue(AdKit.event("AD_BANNER_07_LOAD_SUCCESS", ""));
        assertTrue(BannerAdHelper2.isAdLoaded());
        // Loaded but not on screen: the close preloads without showing.
        assertFalse(host.screen().contains("Banner AD"));
    }

    /** Normal feed shows alternate between the two slots; a close only preloads. */
    @Test
    public void feedAlternatesBetweenTwoSlots() {
        String last = "";
        // Three rounds. Each show must be logged by one slot, not by the slot used just before, so
        // the slots go feed1, feed2, feed1 or the reverse.
        for (int i = 0; i < 3; i++) {
            ShadowLog.clear();
            FeedAdHelper.showAd(Gravity.BOTTOM, 0, 10);
            host.run(1000);
            String slot = AdKit.event("AD_FEED_SHOW_SUCCESS", "") ? "feed1"
                    : AdKit.event("AD_FEED2_SHOW_SUCCESS", "") ? "feed2" : "none";
            assertFalse(slot + " twice", slot.equals("none") || slot.equals(last));
            last = slot;
            assertNotNull(AdKit.feedAd(game));
            AdKit.clickClose(host);
            host.run(4000);
            assertNull("shown again after close", AdKit.feedAd(game));
        }
        assertTrue(FeedAdHelper.isAdLoaded());
        assertTrue(FeedAdHelper2.isAdLoaded());
    }

    /** Plain left gravity with a horizontal margin: both feed slots keep the margin. */
    @Test
    public void feedSlotsKeepAPlainLeftMargin() {
        for (int i = 0; i < 2; i++) {
            FeedAdHelper.showAd(Gravity.LEFT | Gravity.BOTTOM, 20, 10);
            host.run(1000);
            View ad = AdKit.feedAd(game);
            assertNotNull(host.screen(), ad);
            // The 20 passed is in dp, so the margin is compared with dp2px(20) on both slots.
            assertEquals(SizeUtils.dp2px(20), ((FrameLayout.LayoutParams) ((View) ad.getParent()).getLayoutParams()).leftMargin);
            AdKit.clickClose(host);
            host.run(4000);
        }
    }

    /** The dialog-style ads start their translucent host activity and draw the ad into it. */
    @Test
    public void dialogStyleAdsDrawIntoHostActivities() {
        FeedDialogAdHelper.showAd(Gravity.CENTER, 0, 0);
        // 2000 ms lets the dialog helper's AdBaseActivity come up and draw the ad.
        host.run(2000);
        assertTrue(host.front() instanceof AdBaseActivity);
        assertTrue(AdKit.translucentWithNoTitle(host.front()));
        assertNotNull(host.screen(), AdKit.feedAd(host.front()));
        AdKit.clickClose(host);
        // No run after the click: closing the ad finishes its host activity, and the game is in
        // front at once.
        assertSame(game, host.front());

        NativeDialogAdHelper.showAd(Gravity.CENTER, 0, 0);
        host.run(2000);
        assertTrue(host.front() instanceof AdBaseActivity);
        assertTrue(host.screen(), host.screen().contains("Native AD"));
        AdKit.clickClose(host);
        assertSame(game, host.front());
    }

    /** Native dialog ad, its page slow to come up: the ad still shows there, a plain left margin kept. */
    @Test
    public void nativeDialogWaitsForASlowPageAndKeepsALeftMargin() {
        // Loaded first so the show has an ad ready and only the page timing varies.
        NativeDialogAdHelper.loadAd();
        host.run(500);
        NativeDialogAdHelper.showAd(Gravity.LEFT | Gravity.TOP, 20, 10);
        // the page is not up at the 500 ms check
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        host.run(2000);
        assertTrue(host.front() instanceof AdBaseActivity);
        assertTrue(host.screen(), host.screen().contains("Native AD"));
        ViewGroup content = host.front().findViewById(android.R.id.content);
        // The ad is the last child added to the page's content view, and its left margin is the 20
        // dp passed.
        View drawn = content.getChildAt(content.getChildCount() - 1);
        assertEquals(SizeUtils.dp2px(20), ((FrameLayout.LayoutParams) drawn.getLayoutParams()).leftMargin);
    }

    /** Self-rendered native (FeedAdHelper5) with feed_cover on: each show has one cover, not a pile. */
    @Test
    public void feedNativeCoverIsNotStacked() {
        // This channel and feed_cover 1 make the show use the cover container mContainer2, read
        // once before the loop.
        SPUtils.put("AS_CHANNEL", "bytedance_csj");
        SPUtils.put("feed_cover", 1);
        ViewGroup cover = (ViewGroup) AdKit.get(FeedAdHelper5.class, "mContainer2");
        // Two rounds with showExeTime zeroed each time. After each show the cover holds one child,
        // not one more per show.
        for (int i = 0; i < 2; i++) {
            AdKit.set(FeedAdHelper5.class, "showExeTime", 0L);
            FeedAdHelper5.showAd(Gravity.CENTER, 0, 0);
            host.run(1000);
            assertEquals(1, cover.getChildCount());
            AdKit.clickClose(host);
            host.run(4000);
        }
    }

    /** Parked self-rendered native and banner shows whose wait ran out leave later ones their wait. */
    @Test
    public void feedWaitsAgainAfterAWaitRanOut() {
        // An AdBaseActivity covers the game, so both shows are parked. The 52000 ms run lets their
        // wait run out.
        game.startActivity(new Intent(game, AdBaseActivity.class));
        host.run(100);
        FeedAdHelper5.showAd(Gravity.CENTER, 0, 0);
        FeedAdHelper4.showAd(Gravity.BOTTOM, 0, 0);
        host.run(52000);
        // Asked again while still covered. Finishing the covering activity brings the game back,
        // and both parked shows must then succeed.
        FeedAdHelper5.showAd(Gravity.CENTER, 0, 0);
        FeedAdHelper4.showAd(Gravity.BOTTOM, 0, 0);
        host.front().finish();
        host.run(2000);
        assertTrue(AdKit.event("AD_FEED_NATIVE_13_SHOW_SUCCESS", ""));
        assertTrue(AdKit.event("AD_FEED_BANNER_03_SHOW_SUCCESS", ""));
    }

    /** Self-rendered native in dialog mode, its ad page slow to come up: the ad still shows there. */
    @Test
    public void feedNativeDialogWaitsForASlowAdPage() {
        // Turns on dialog mode for the self-rendered native.
        SPUtils.put("native_use_dialog", "1");
        FeedAdHelper5.showAd(Gravity.CENTER, 0, 0);
        // the page is not up at the 500 ms check nor at the retry 600 ms later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        host.run(1000);
        assertTrue(host.front() instanceof AdBaseActivity);
        assertNotNull(host.screen(), AdKit.feedAd(host.front()));
        AdKit.clickClose(host);
        assertSame(game, host.front());
    }

    /** A loaded self-rendered native that the game hides before showing is loaded anew for the next show. */
    @Test
    public void feedNativeShowsAfterItsLoadedAdWasHidden() {
        // The ad preloaded at start is loaded. Hiding it before any show must not leave the next
        // show without an ad.
        assertTrue(FeedAdHelper5.isAdLoaded());
        FeedAdHelper5.hideAd();
        FeedAdHelper5.showAd(Gravity.CENTER, 0, 0);
        host.run(1000);
        assertNotNull(host.screen(), AdKit.feedAd(game));
    }
}
