/*
 * Checks what ads look like once the game is up: the demo's native entry, the wrap-content feed
 * ad, two feed interstitials in their translucent page, the dialog feed ad's page and its refresh,
 * and a refused interstitial's callback flag. setUp resets core and ad state and starts the host.
 * Each test then waits for the game with AdKit.startGame and drives ads through the helpers or the
 * demo's buttons.
 */
package com.gallavik.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Spinner;

import com.gallavik.AppHost;
import com.gallavik.Constants;
import com.gallavik.CoreState;
import com.gallavik.R;
import com.gallavik.XlabHelper;
import com.gallavik.hcrzzrr.MainActivity;
import com.gallavik.ui.AdBaseActivity;
import com.gallavik.ui.InterstitialAdActivity;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.SizeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** What a user sees of the ads and their host pages after the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AdPagesTest {
    private AppHost host;

    @Before
    public void setUp() {
        CoreState.reset();
        AdKit.resetAdState();
        host = new AppHost().start();
    }

    /** The demo's self-rendered native entry: the ad's image area is a visible block. */
    @Test
    public void feedNativeEntryShowsAnImageBlock() {
        MainActivity game = AdKit.startGame(host);
        ((Spinner) game.findViewById(com.gallavik.hcrzzrr.R.id.spinner_show)).setSelection(4);
        // 100 ms lets the selection settle before the button is clicked.
        host.run(100);
        game.findViewById(com.gallavik.hcrzzrr.R.id.btn_show).performClick();
        host.run(1000);
        View ad = AdKit.feedAd(game);
        assertNotNull(host.screen(), ad);
        View image = ad.findViewById(R.id.largeIv);
        // The image must have been laid out with a nonzero size.
        assertTrue(image.getWidth() > 0 && image.getHeight() > 0);
        int card = ((ColorDrawable) ad.findViewById(R.id.adLayout).getBackground()).getColor();
        // The image's colour differing from the card's shows the image area as a separate block on
        // the card.
        assertNotEquals(card, ((ColorDrawable) image.getBackground()).getColor());
    }

    /** Gravity 100 puts the feed ad in a wrap-content container: the ad keeps its own width. */
    @Test
    public void specialFeedAdHasItsFullWidth() {
        MainActivity game = AdKit.startGame(host);
        SPUtils.put("NTV_CD", 0);
        FeedAdHelper.showAd(100, 0, 0);
        host.run(1000);
        FeedAdHelper.showAd(100, 0, 0);
        host.run(1000);
        View ad = AdKit.feedAd(game);
        assertNotNull(host.screen(), ad);
        View card = ad.findViewById(R.id.adLayout);
        // The card must measure 280 dp after dp2px conversion, and the ad view must be exactly as
        // wide as the card, which shows the container wraps its content.
        assertEquals(SizeUtils.dp2px(280), card.getWidth());
        assertEquals(card.getWidth(), ad.getWidth());
    }

    @Test
    public void twoFeedInterstitialsInARowEachShowAndClose() {
        MainActivity game = AdKit.startGame(host);
        // the first call only loads
        FeedInterstitialAdHelper.showAd();
        host.run(500);
        // In both rounds the show must put the interstitial page in front with a visible feed ad,
        // and its close must return to the same game instance.
        for (int i = 0; i < 2; i++) {
            FeedInterstitialAdHelper.showAd();
            host.run(500);
            assertTrue(host.front() instanceof InterstitialAdActivity);
            assertTrue(AdKit.translucentWithNoTitle(host.front()));
            assertNotNull("show " + i + "\n" + host.screen(), AdKit.feedAd(host.front()));
            AdKit.clickClose(host);
            assertSame(game, host.front());
        }
    }

    /** The dialog feed ad's page comes up after the helper's first look; later a refresh replaces the ad. */
    @Test
    public void dialogFeedAdWaitsForItsPageAndRefreshes() {
        MainActivity game = AdKit.startGame(host);
        // Loading first and waiting 500 ms gives the show below an ad ready to use.
        FeedDialogAdHelper.loadAd();
        host.run(500);
        FeedDialogAdHelper.showAd(Gravity.CENTER, 0, 0);
        // the page is started but not yet in front when the helper looks 50 ms later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        host.run(1500);
        assertTrue(host.front() instanceof AdBaseActivity);
        assertNotNull(host.screen(), AdKit.feedAd(host.front()));

        // The refresh type on the same page replaces the ad, and two seconds later a feed ad must
        // still be found.
        FeedDialogAdHelper.showAd(Gravity.CENTER, 0, 0, FeedDialogAdHelper.TYPE_REFRESH);
        host.run(2000);
        assertNotNull(host.screen(), AdKit.feedAd(host.front()));
        AdKit.clickClose(host);
        assertSame(game, host.front());
    }

    /** A request the ad switch refuses ends with the failed flag the game polls. */
    @Test
    public void refusedInterstitialEndsTheRequest() {
        AdKit.startGame(host);
        Constants.PREF_CAN_SHOW_AD = false;
        try {
            XlabHelper.showInterstitialAd();
            // The flag is read straight after the call, with no looper time passed, so the refusal
            // must set it synchronously.
            assertEquals(3, InterstitialAdHelper.adCallBackFlag);
        } finally {
            // The switch is static, so it is restored in finally to keep later tests from having
            // their ads refused.
            Constants.PREF_CAN_SHOW_AD = true;
        }
    }
}
