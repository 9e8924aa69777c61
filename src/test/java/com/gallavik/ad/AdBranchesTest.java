/*
 * Covers ad branches that end in something other than an ordinary show. These are refusals during
 * cooldowns or over another activity, the native frame's close rule, native waiting under a half
 * screen ad, the square ad's refresh and placement, and failed loads that retry or fall back. Each
 * test resets core and ad state, starts the app and waits in AdKit.startGame, which also clears
 * the log, so AdKit.event and count see only this test's AppLog lines. Static config fields a test
 * changes are restored in finally blocks.
 */
package com.gallavik.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.gallavik.AppHost;
import com.gallavik.CoreState;
import com.gallavik.Config;
import com.gallavik.Constants;
import com.gallavik.R;
import com.gallavik.XlabHelper;
import com.gallavik.backstage.jsondata.InterConfig;
import com.gallavik.hcrzzrr.MainActivity;
import com.gallavik.ui.AdBaseActivity;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.SizeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Refused shows report their reason; failed loads go to their listener's retry or fallback. */
@RunWith(RobolectricTestRunner.class)
public class AdBranchesTest {
    private AppHost host;
    private MainActivity game;

    @Before
    public void setUp() {
        CoreState.reset();
        AdKit.resetAdState();
        host = new AppHost().start();
        game = AdKit.startGame(host);
    }

    @Test
    public void refusedShowsReportTheirReason() {
        // Each kind of ad is shown once, given a second to appear, then closed, so each has a
        // recent show time that the next calls fall inside.
        for (Runnable show : new Runnable[]{XlabHelper::showInterstitialAd, XlabHelper::showHalfInsertScreen,
                () -> XlabHelper.showNativeAd(2, 0, 1)}) {
            show.run();
            host.run(1000);
            AdKit.clickClose(host);
        }
        // Clearing the log here limits the failures checked below to those of the second round.
        ShadowLog.clear();

        // within the interstitial, half screen and native cooldowns
        XlabHelper.showInterstitialAd();
        XlabHelper.showHalfInsertScreen();
        XlabHelper.showNativeAd(2, 0, 1);
        host.run(500);
        assertTrue(AdKit.event("AD_FULLSCREEN_11_EXE_FAIL", "intervalCD"));
        assertTrue(AdKit.event("AD_HALFSCREEN_11_EXE_FAIL", "intervalCD"));
        assertTrue(AdKit.event("AD_NATIVE_11_EXE_FAIL", "intervalCD"));
        // With no screen line holding " AD", none of the three refused shows put an ad up.
        assertFalse(host.screen().contains(" AD"));

        // another activity over the game, past the cooldown
        InterConfig.setShowTime(0);
        game.startActivity(new Intent(game, AdBaseActivity.class));
        host.run(500);
        XlabHelper.showInterstitialAd();
        host.run(500);
        assertTrue(AdKit.event("AD_FULLSCREEN_11_EXE_FAIL", "notGameActivity"));
    }

    /** The native frame's close closes nothing until the ad was clicked once (the ad's own close always does). */
    @Test
    public void nativeFrameCloseWaitsForAClick() {
        XlabHelper.showNativeAd(2, 0, 1);
        host.run(1000);
        View frameClose = game.findViewById(R.id.iv_native_close);
        // This first click on the frame's close comes before any click on the ad, so the native ad
        // must stay up.
        frameClose.performClick();
        host.run(500);
        assertTrue(host.screen(), host.screen().contains("Native AD"));
        AdKit.feedAd(game).performClick();
        frameClose.performClick();
        host.run(500);
        assertFalse(host.screen().contains("Native AD"));
    }

    /** Native asked for under a half screen ad that only the native may not cover: it polls once a second. */
    @Test
    public void nativeWaitsUnderAHalfScreenAd() {
        // The preference is written before the half screen ad is shown, so the native request
        // below meets the waiting branch.
        SPUtils.put("half_inter_can_not_cover", 0);
        XlabHelper.showHalfInsertScreen();
        host.run(1000);
        XlabHelper.showNativeAd(2, 0, 1);
        host.run(2000);
        // Two seconds of polling once a second gives about two refusals. At most three leaves one
        // to spare at the edges, whereas a tight loop would log thousands.
        assertTrue(AdKit.count("AD_NATIVE_11_EXE_FAIL", "other ad showing") <= 3); // not one a ms
        // Closing the half screen ad lets the next poll find it gone, and a second later the
        // native ad is up.
        AdKit.clickClose(host);
        host.run(1000);
        assertTrue(host.screen(), host.screen().contains("Native AD"));
    }

    /** A refresh while the square shows and a load that ended after the show has set the loaded flag. */
    @Test
    public void squareRefreshAfterALateLoad() {
        XlabHelper.showSquareAd(2, 0, 2, -10, 200, 80, 80);
        host.run(1000);
        // isLoaded is set by hand to mimic a load that finished after the show, then a refresh is
        // asked for with TYPE_REFRESH.
        FeedAdHelper3.isLoaded.set(true);
        FeedAdHelper3.showAd(101, 0, 0, FeedAdHelper3.TYPE_REFRESH, "Native_Special_type:3");
        host.run(1000);
        assertNotNull(host.screen(), AdKit.feedAd(game));
    }

    /** x below 0 with y 0 keeps the square's right margin; on huawei a width of 0 still fills. */
    @Test
    public void squarePlacement() {
        // The container is read before any show, and the same view is measured after both shows.
        View square = (View) AdKit.get(FeedAdHelper3.class, "mContainer");
        XlabHelper.showSquareAd(2, 0, 2, -10, 0, 80, 80);
        host.run(1000);
        // With x -10 and y 0, the square's right edge must sit 11 dp in from its parent's right
        // edge.
        assertEquals(((View) square.getParent()).getWidth() - SizeUtils.dp2px(11), square.getRight());
        XlabHelper.hideSquareAd();
        String channel = Config.CHANNEL;
        // The channel is switched only around the second show. Its width argument of 0 must still
        // give the container its parent's full width.
        Config.CHANNEL = "huawei_huawei";
        try {
            XlabHelper.showSquareAd(2, 0, 2, 0, 10, 0, 80);
            host.run(1000);
        } finally {
            Config.CHANNEL = channel;
        }
        assertEquals(((View) square.getParent()).getWidth(), square.getWidth());
    }

    @Test
    public void failedNativeLoadIsRetried() {
        String[] ids = Config.AD_ID_NATIVE_ARR;
        // A single empty id makes the load fail with the empty-id reason.
        Config.AD_ID_NATIVE_ARR = new String[]{""};
        AdKit.resetAdState(); // drops the native ad the game preloaded
        try {
            XlabHelper.showNativeAd(2, 0, 1);
            host.run(500);
            assertTrue(AdKit.event("AD_NATIVE_08_LOAD_FAIL", "placement id is empty"));
        } finally {
            Config.AD_ID_NATIVE_ARR = ids;
        }
        // Six seconds after the ids are restored, the retry logged with tryLoadAgain must have
        // loaded with the real id and shown the ad.
        host.run(6000);
        assertTrue(AdKit.event("AD_NATIVE_01_CALL", "tryLoadAgain"));
        assertTrue(host.screen(), host.screen().contains("Native AD"));
    }

    /** Feed slot 1 fails, its retry on the other id fails too: the half screen ad stands in. */
    @Test
    public void failedFeedLoadsFallBackToHalfScreen() {
        String feed1 = Constants.FEED_1;
        String feed2 = Constants.FEED_2;
        // Both feed ids are emptied, so the first load and the retry on the other id each fail,
        // giving exactly two empty-id failures.
        Constants.FEED_1 = "";
        Constants.FEED_2 = "";
        try {
            FeedAdHelper.showAd(Gravity.BOTTOM, 0, 10);
            host.run(6000);
        } finally {
            Constants.FEED_1 = feed1;
            Constants.FEED_2 = feed2;
        }
        // One more second after the ids are restored lets the half screen fallback reach the
        // screen.
        host.run(1000);
        assertTrue(AdKit.count("AD_FEED_LOAD_FAIL", "placement id is empty") == 2);
        assertTrue(AdKit.event("AD_HALFSCREEN_13_SHOW_SUCCESS", ""));
        assertTrue(host.screen(), host.screen().contains("Interstitial AD"));
    }
}
