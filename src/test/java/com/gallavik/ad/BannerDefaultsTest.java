package com.gallavik.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.anythink.core.common.PlaceholderAd;
import com.gallavik.AppHost;
import com.gallavik.CoreState;
import com.gallavik.XlabHelper;
import com.gallavik.hcrzzrr.MainActivity;
import com.gallavik.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

/**
 * AdConstants' local defaults on a fresh install: the banner shows on the first request right
 * after the app's start, and once closed it waits out the close interval.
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
        MainActivity main = host.runUntil(MainActivity.class, 20000);
        host.run(1000);

        XlabHelper.showBannerAd(3, 0, 1);
        host.run(1000);
        assertTrue(host.screen(), host.screen().contains("Banner AD"));

        ArrayList<View> close = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(close, PlaceholderAd.CLOSE_DESC,
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, close.size());
        close.get(0).performClick();
        host.run(500);
        assertFalse(host.screen().contains("Banner AD"));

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
}
