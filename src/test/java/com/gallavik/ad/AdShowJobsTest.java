/*
 * Drives the demo game's show and hide spinners and buttons under Robolectric. Each spinner
 * position must put its ad kind on screen, its close must remove it, and the events of the
 * follow-up load must appear. Every test starts from a reset CoreState and ad state, with a
 * started AppHost and the game activity in front; the host and game fields share these. Simulated
 * time moves only through host.run, so the length of each wait decides which delayed load and
 * reload jobs have fired before an assertion.
 */
package com.gallavik.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.gallavik.AppHost;
import com.gallavik.CoreState;
import com.gallavik.XlabHelper;
import com.gallavik.backstage.jsondata.FeedBannerConfig;
import com.gallavik.backstage.jsondata.FeedNativeConfig;
import com.gallavik.hcrzzrr.MainActivity;
import com.gallavik.hcrzzrr.R;
import com.gallavik.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The demo's show spinner and button, as a new user plays them after the app's start: each ad
 * appears in the game activity, its close control closes it, and its helper preloads the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class AdShowJobsTest {
    /**
     * Started app host. run advances simulated time, front gives the activity in front, and screen
     * gives a string of what is shown, used both as the thing checked and as the failure message.
     */
    private AppHost host;
    private MainActivity game;

    @Before
    public void setUp() {
        // Both resets come before the host starts, so static ad state left by an earlier test
        // cannot reach the start-up preloads.
        CoreState.reset();
        AdKit.resetAdState();
        host = new AppHost().start();
        game = AdKit.startGame(host);
    }

    /**
     * The 100 ms run lets the spinner's selection be delivered before the click. The 1000 ms after
     * the click gives the load and show time to finish before callers assert.
     */
    private void show(int position) {
        ((Spinner) game.findViewById(R.id.spinner_show)).setSelection(position);
        host.run(100);
        game.findViewById(R.id.btn_show).performClick();
        host.run(1000);
    }

    private void hide(int position) {
        ((Spinner) game.findViewById(R.id.spinner_hide)).setSelection(position);
        host.run(100);
        game.findViewById(R.id.btn_hide).performClick();
        // Only 500 ms, shorter than the 4000 ms a reload is given elsewhere, so a test that checks
        // the hide's reload runs the host further itself.
        host.run(500);
    }

    /** Closes the ad in the game activity, then waits out the load-again delay. */
    private void closeAndWaitPreload() {
        // The close must land on the game activity. The log is cleared first so later event checks
        // see only what this close and its reload caused.
        assertTrue(host.front() == game);
        ShadowLog.clear();
        AdKit.clickClose(host);
        host.run(4000);
    }

    @Test
    public void selfRenderedBannerPlacedByJsonAndByMargin() {
        // Position 2 is the self-rendered banner, placed by its JSON.
        show(2);
        View ad = AdKit.feedAd(game);
        assertNotNull(host.screen(), ad);
        // 位置 底部, 边距 左边距200,下边距1
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ((View) ad.getParent()).getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, lp.gravity);
        assertEquals(200, lp.leftMargin);
        assertEquals(1, lp.bottomMargin);
        closeAndWaitPreload();
        // The ad is gone after the close, but the helper has already loaded the next one.
        assertNull(AdKit.feedAd(game));
        assertTrue(AdKit.event("AD_FEED_BANNER_07_LOAD_SUCCESS", ""));

        FeedBannerConfig.setShowTime(0); // past the game cooldown
        // A direct call where the second argument, 25, ends up unchanged as the bottom margin of
        // the ad's parent.
        XlabHelper.showBannerAd(3, 25, 2);
        host.run(1000);
        ad = AdKit.feedAd(game);
        assertNotNull(host.screen(), ad);
        assertEquals(25, ((FrameLayout.LayoutParams) ((View) ad.getParent()).getLayoutParams()).bottomMargin);
        assertTrue(AdKit.event("AD_FEED_BANNER_03_SHOW_SUCCESS", ""));
    }

    @Test
    public void fullScreenImageEntryToastsAndEndsTheRequest() {
        // Reset first so the check below sees only this request's value.
        InterstitialAdHelper.adCallBackFlag = 0;
        show(8);
        // Position 8 shows nothing. It toasts and sets adCallBackFlag to 2, which this test treats
        // as the request ending.
        assertEquals("暂时没有 全屏图片广告", ShadowToast.getTextOfLatestToast());
        assertEquals(2, InterstitialAdHelper.adCallBackFlag);
    }

    @Test
    public void nativeAndFeedNative() {
        // Position 3 is the plain native ad and position 4 the feed native; both close and then
        // load again.
        show(3);
        assertTrue(host.screen(), host.screen().contains("Native AD"));
        closeAndWaitPreload();
        assertFalse(host.screen().contains("Native AD"));
        assertTrue(AdKit.event("AD_NATIVE_06_LOAD", ""));
        assertTrue(AdKit.event("AD_NATIVE_07_LOAD_SUCCESS", ""));

        show(4);
        assertNotNull(host.screen(), AdKit.feedAd(game));
        closeAndWaitPreload();
        assertNull(AdKit.feedAd(game));
        assertTrue(AdKit.event("AD_FEED_NATIVE_07_LOAD_SUCCESS", ""));

        // the double-argument call (x, y, width and height go as a para)
        FeedNativeConfig.setShowTime(0);
        // Both cooldown stamps are zeroed, the config's show time and the helper's showExeTime
        // field set through AdKit.set, so position 5 can show right after position 4.
        AdKit.set(FeedAdHelper5.class, "showExeTime", 0L);
        show(5);
        assertNotNull(host.screen(), AdKit.feedAd(game));
        assertTrue(AdKit.event("AD_FEED_NATIVE_13_SHOW_SUCCESS", ""));
    }

    @Test
    public void interstitialAndHalfScreen() {
        // Positions 6 and 7 both render as "Interstitial AD", so only the event names tell the
        // full-screen and half-screen kinds apart.
        show(6);
        assertTrue(host.screen(), host.screen().contains("Interstitial AD"));
        assertTrue(AdKit.event("AD_FULLSCREEN_13_SHOW_SUCCESS", ""));
        closeAndWaitPreload();
        assertFalse(host.screen().contains("Interstitial AD"));
        assertTrue(AdKit.event("AD_FULLSCREEN_07_LOAD_SUCCESS", "load"));

        show(7);
        assertTrue(host.screen(), host.screen().contains("Interstitial AD"));
        assertTrue(AdKit.event("AD_HALFSCREEN_13_SHOW_SUCCESS", ""));
        closeAndWaitPreload();
        assertFalse(host.screen().contains("Interstitial AD"));
        assertTrue(AdKit.event("AD_HALFSCREEN_07_LOAD_SUCCESS", "load"));
    }

    @Test
    public void squareAdShowsClosesAndHides() {
        // Position 11 is the square ad; hide position 2 takes it down.
        show(11);
        assertNotNull(host.screen(), AdKit.feedAd(game));
        assertTrue(AdKit.event("AD_FEED_SQUARE_13_SHOW_SUCCESS", ""));
        closeAndWaitPreload();
        assertNull(AdKit.feedAd(game));
        assertTrue(AdKit.event("AD_FEED_SQUARE_07_LOAD_SUCCESS", ""));

        // the next square is the preloaded one (NTV_CD 0: no cooldown between spot shows)
        SPUtils.put("NTV_CD", 0);
        ShadowLog.clear();
        show(11);
        assertNotNull(AdKit.feedAd(game));
        // No load event since the log was cleared: the show used the ad loaded during the close
        // wait.
        assertFalse(AdKit.event("AD_FEED_SQUARE_06_LOAD", ""));
        hide(2);
        assertNull(AdKit.feedAd(game));
    }

    /** Hide takes down every kind the game showed since the last hide; a kind not shown keeps its preloaded ad. */
    @Test
    public void bannerAndNativeHide() {
        // nothing shown yet: the banner the start preloaded (Xlab.cacheAd) stays
        hide(0);
        // After the show and hide, the hide's reload arrives within the 4000 ms run and leaves the
        // banner helper loaded.
        show(0);
        assertTrue(host.screen(), host.screen().contains("Banner AD"));
        hide(0);
        assertFalse(host.screen().contains("Banner AD"));
        host.run(4000);
        assertTrue(BannerAdHelper.isAdLoaded());

        // the self-rendered banner: its reload after the hide only preloads
        show(1);
        assertNotNull(host.screen(), AdKit.feedAd(game));
        hide(0);
        FeedBannerConfig.setShowTime(0); // past the game cooldown
        // Ten seconds is far past the reload, yet no feed ad may appear.
        host.run(10000);
        assertNull(host.screen(), AdKit.feedAd(game));
        assertTrue(BannerAdHelper.isAdLoaded());

        // A feed native shown and then hidden must not block the plain native shown next.
        show(4);
        hide(1);
        show(3);
        assertTrue(host.screen(), host.screen().contains("Native AD"));
        hide(1);
        assertFalse(host.screen().contains("Native AD"));

        // both banner kinds, then both native kinds, shown since the last hide: one hide takes both
        show(0);
        show(1);
        hide(0);
        assertFalse(host.screen().contains("Banner AD"));
        assertNull(AdKit.feedAd(game));
        show(0);
        assertTrue(host.screen(), host.screen().contains("Banner AD"));
        hide(0);
        // Two native shows follow each other, so the cooldown between them is zeroed.
        SPUtils.put("NTV_CD", 0);
        show(3);
        show(4);
        hide(1);
        assertFalse(host.screen().contains("Native AD"));
        assertNull(AdKit.feedAd(game));
    }

    /** A hide after the user closed the ad and its reload came: the next show shows at once. */
    @Test
    public void hideAfterCloseAndReload() {
        // Both intervals are zeroed so the show after close and hide is refused neither by the
        // banner close interval nor by the native cooldown.
        SPUtils.put("banner_show_after_close_interval", 0);
        SPUtils.put("NTV_CD", 0);
        show(0);
        closeAndWaitPreload();
        hide(0);
        show(0);
        assertTrue(host.screen(), host.screen().contains("Banner AD"));
        hide(0);

        show(3);
        closeAndWaitPreload();
        hide(1);
        show(3);
        assertTrue(host.screen(), host.screen().contains("Native AD"));
    }

    /** Shown again before the hide's reload came: the reload skips the ad on screen, the next hide takes it. */
    @Test
    public void nativeAndSquareReshownAfterHide() {
        SPUtils.put("NTV_CD", 0);
        show(3);
        hide(1);
        show(3);
        // The 3000 ms run lets the first hide's reload arrive while the reshown ad is on screen.
        host.run(3000);
        hide(1);
        assertFalse(host.screen(), host.screen().contains("Native AD"));

        show(11);
        hide(2);
        show(11);
        host.run(3000);
        hide(2);
        host.run(3000);
        show(11);
        // One child in the square container: hide, reload and show in this order do not stack a
        // square on an earlier one.
        ViewGroup square = (ViewGroup) AdKit.get(FeedAdHelper3.class, "mContainer");
        assertEquals(1, square.getChildCount());
    }

    @Test
    public void rewardVideoTwice() {
        show(9);
        assertTrue(host.screen(), host.screen().contains("Reward AD"));
        // Closed after 3500 ms, the first reward show logs result=true. The second show, closed
        // with no wait, logs false.
        host.run(3500);
        AdKit.clickClose(host);
        assertTrue(rewardResult("true"));

        ShadowLog.clear();
        show(10);
        assertTrue(host.screen(), host.screen().contains("Reward AD"));
        AdKit.clickClose(host);
        assertTrue(rewardResult("false"));
        // Exactly one result line after the clear, so one close reports once.
        assertEquals(1, ShadowLog.getLogsForTag("xlab").stream()
                .filter(l -> l.msg.startsWith("show reward video ad result=")).count());
    }

    /**
     * Matches the whole result line under the xlab tag, so "true" does not match a line ending
     * "true…" or another value.
     */
    private static boolean rewardResult(String value) {
        return ShadowLog.getLogsForTag("xlab").stream()
                .anyMatch(l -> l.msg.equals("show reward video ad result=" + value));
    }
}
