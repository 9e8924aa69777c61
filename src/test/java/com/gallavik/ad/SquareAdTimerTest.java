/*
 * Checks that the square ad's refresh timer swaps the ad view on screen for a new one. The test
 * shows a square ad and remembers its view. It then waits past one timer period in real time and
 * lets the main looper run, so the timer's tick can show a fresh ad.
 */
package com.gallavik.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import android.view.View;

import com.gallavik.AppHost;
import com.gallavik.XlabHelper;
import com.gallavik.hcrzzrr.MainActivity;
import com.gallavik.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The square ad's refresh timer, which the square's show starts when "feed_refresh_square" is
 * over 5 s. A class of its own: the timer keeps running on its own thread for the whole process.
 */
@RunWith(RobolectricTestRunner.class)
public class SquareAdTimerTest {

    @Test
    public void timerReplacesTheSquareOnScreen() throws Exception {
        AppHost host = new AppHost().start();
        MainActivity game = AdKit.startGame(host);
        // 6 is over the 5 s threshold, so the show below starts the timer with a 6 s period.
        SPUtils.put("feed_refresh_square", 6);
        XlabHelper.showSquareAd(2, 0, 2, -10, 200, 80, 80);
        host.run(1000);
        View first = AdKit.feedAd(game);
        assertNotNull(host.screen(), first);

        // Cleared so that only log lines from the refresh remain for the checks below.
        ShadowLog.clear();
        // the timer's period is in wall-clock seconds on its own thread; its tick comes back
        // to the main looper
        Thread.sleep(6500);
        // 6.5 s of sleep covers one 6 s period with half a second to spare; this run then lets the
        // tick posted back to the main looper execute.
        host.run(1000);
        View second = AdKit.feedAd(game);
        assertNotNull(host.screen(), second);
        assertNotSame(first, second);
        // Exactly one success since the clear shows the timer fired once, not twice, within the
        // sleep.
        assertEquals(1, AdKit.count("AD_FEED_SQUARE_13_SHOW_SUCCESS", ""));
    }
}
