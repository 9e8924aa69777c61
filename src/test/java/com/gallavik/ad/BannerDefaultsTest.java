/*
 * Runs banner scenarios against a fresh install's local defaults, each test building its own
 * AppHost after CoreState and ad state are reset. Tests reach the game either by running the host
 * until MainActivity appears or through AdKit.startGame. They then call XlabHelper, BannerAdHelper
 * or BannerAdHelper2 directly and read the outcome from host.screen, the AppLog events or the
 * container's layout. The order of show, hide and run calls is the point of each test: it fixes
 * which loads and delayed jobs are still pending when the next call arrives.
 */
package com.gallavik.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.core.common.PlaceholderAd;
import com.gallavik.AppHost;
import com.gallavik.CoreState;
import com.gallavik.XlabHelper;
import com.gallavik.hcrzzrr.MainActivity;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.ScreenUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

/**
 * AdConstants' local defaults on a fresh install: the banner shows on the first request right
 * after the app's start, and once closed it waits out the close interval. Also the banner helpers'
 * later shows after a hide, a close or a wait.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerDefaultsTest {

    @Before
    public void setUp() {
        CoreState.reset();
        AdKit.resetAdState();
    }

    @Test
    public void bannerShowsOnFirstRequestAndWaitsAfterClose() {
        AppHost host = new AppHost().start();
        // Up to 20 s of simulated time for the game activity to come up, then 1 s more before the
        // first request.
        MainActivity main = host.runUntil(MainActivity.class, 20000);
        host.run(1000);

        XlabHelper.showBannerAd(3, 0, 1);
        host.run(1000);
        assertTrue(host.screen(), host.screen().contains("Banner AD"));

        ArrayList<View> close = new ArrayList<>();
        // The close control is found by its content description. Exactly one must exist so the
        // click hits the banner's own.
        main.getWindow().getDecorView().findViewsWithText(close, PlaceholderAd.CLOSE_DESC,
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, close.size());
        close.get(0).performClick();
        host.run(500);
        assertFalse(host.screen().contains("Banner AD"));

        // A new request right after the close is refused. The AppLog line names intervalCD as the
        // reason.
        XlabHelper.showBannerAd(3, 0, 1);
        host.run(1000);
        assertFalse(host.screen().contains("Banner AD"));
        assertTrue(ShadowLog.getLogsForTag("AppLog").stream().anyMatch(log ->
                log.msg.contains("AD_BANNER_11_EXE_FAIL") && log.msg.contains("intervalCD")));
    }

    @Test
    public void bannerLoadedForTheShowIsVisible() {
        SPUtils.put("need_load_banner", 0); // no preloaded banner: the show loads first
        AppHost host = new AppHost().start();
        AdKit.startGame(host);
        XlabHelper.showBannerAd(3, 0, 1);
        host.run(1000);
        assertTrue(host.screen(), host.screen().contains("Banner AD"));
    }

    /** BannerAdHelper2: shown again after a hide, and its close starts the close interval. */
    @Test
    public void banner2ShowsAgainAfterHideAndWaitsAfterClose() {
        AppHost host = new AppHost().start();
        AdKit.startGame(host);
        BannerAdHelper2.showAd(81);
        host.run(1000);
        // A hide, a 4000 ms wait for its reload, then hideAd(false). The show that follows must
        // still come up.
        BannerAdHelper2.hideAd();
        host.run(4000);
        BannerAdHelper2.hideAd(false);
        BannerAdHelper2.showAd(81);
        host.run(1000);
        assertTrue(host.screen(), host.screen().contains("Banner AD"));

        AdKit.clickClose(host);
        // Checked right after the close with no run, so the refusal comes at once from the close
        // interval.
        BannerAdHelper2.showAd(81);
        assertTrue(AdKit.event("AD_BANNER_11_EXE_FAIL", "intervalCD"));
    }

    /** BannerAdHelper2 asked while the splash is in front shows once the game is. */
    @Test
    public void banner2AskedOnTheSplashShowsInTheGame() {
        AppHost host = new AppHost().start();
        host.run(500);
        // The request is made 500 ms after start, while the game is not yet in front. It is held
        // until the game is.
        BannerAdHelper2.showAd(81);
        host.runUntil(MainActivity.class, 20000);
        host.run(2000);
        assertTrue(host.screen(), host.screen().contains("Banner AD"));
    }

    /** Hidden while it loads for the show, then asked again after the hide's reload. */
    @Test
    public void bannerHiddenWhileLoadingShowsLater() {
        AppHost host = new AppHost().start();
        AdKit.startGame(host);
        XlabHelper.showBannerAd(3, 0, 1);
        host.run(1000);
        // Two show and hide pairs in quick succession while the first load may still be running.
        // After the 4000 ms reload, a fresh show must still come up.
        XlabHelper.hideBannerAd();
        XlabHelper.showBannerAd(3, 0, 1);
        XlabHelper.hideBannerAd();
        host.run(4000);
        XlabHelper.showBannerAd(3, 0, 1);
        host.run(1000);
        assertTrue(host.screen(), host.screen().contains("Banner AD"));
    }

    /** Asked as the game restarts its activity (no show callback): the banner comes up in the new one. */
    @Test
    public void bannerAskedAsTheGameRestartsShowsInTheNewActivity() {
        AppHost host = new AppHost().start();
        MainActivity main = AdKit.startGame(host);
        XlabHelper.showBannerAd(3, 0, 1);
        host.run(1000);
        XlabHelper.hideBannerAd();
        host.run(4000);
        // A new MainActivity is started and the old one finished just before the show, so the
        // request arrives while the activity is being replaced.
        main.startActivity(new Intent(main, MainActivity.class));
        main.finish();
        XlabHelper.showBannerAd(3, 0, 1);
        host.run(4000);
        // The front activity must be the new instance, and the banner must be in it.
        assertTrue(host.front() != main);
        assertTrue(host.screen(), host.screen().contains("Banner AD"));
    }

    /** A landscape game's start-gravity banner is centred, moved by its left margin. */
    @Test
    @Config(qualifiers = "land")
    public void landscapeStartBannerIsCentred() {
        AppHost host = new AppHost().start();
        // Sets MainActivity's orientation in Robolectric's package info before the game starts, so
        // the game comes up landscape.
        for (ActivityInfo info : shadowOf(AppHost.app().getPackageManager())
                .getInternalMutablePackageInfo(AppHost.app().getPackageName()).activities) {
            if (info.name.equals(MainActivity.class.getName())) {
                info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            }
        }
        AdKit.startGame(host);
        BannerAdHelper.showAd(Gravity.START | Gravity.BOTTOM, "{\"边距\":\"左边距10\"}", false);
        host.run(1000);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ((View) AdKit.get(BannerAdHelper.class, "mContainer")).getLayoutParams();
        // The banner's centre, leftMargin plus half its width, must sit at the screen centre plus
        // the 10 from the JSON; a 1920 px wide screen gives 970.
        assertEquals(ScreenUtils.getAppScreenWidth(AppHost.app()) / 2 + 10, lp.leftMargin + lp.width / 2);
    }

    /** A listener bound before the first load (the load binds its own) is no crash. */
    @Test
    public void adsBindBeforeTheirFirstLoad() {
        // Fresh, never-loaded ad objects bound with null arguments; the test passes if nothing
        // throws.
        new BannerAd().bindLoadListener(null, null);
        new RewardVideoAd().bindLoadListener(null, null);
        new FullscreenVideoAd().bindLoadListener(null, null);
    }
}
