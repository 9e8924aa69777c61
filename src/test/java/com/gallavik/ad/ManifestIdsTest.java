/*
 * Checks that ad ids written into the application's manifest meta-data are the ones the start's
 * ads load with. GameApp puts the meta-data into the shadow package info before App.onCreate runs.
 * The test then drives a fresh start to the game and looks for the banner's load line in the xlab
 * log.
 */
package com.gallavik.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.gallavik.App;
import com.gallavik.AppHost;
import com.gallavik.CoreState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** A game that names its own ad ids in the manifest (IS_GAME = GAME): the start's ads use them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManifestIdsTest.GameApp.class)
public class ManifestIdsTest {

    /** The real App, with the game's meta-data in the manifest. */
    public static class GameApp extends App {
        @Override
        public void onCreate() {
            // Written before super.onCreate, so anything App reads during its own onCreate already
            // sees these values.
            Bundle meta = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).applicationInfo.metaData;
            meta.putString("IS_GAME", "id_GAME");
            meta.putString("AD_ID_BANNER", "id_mf-banner");
            super.onCreate();
        }
    }

    @Test
    public void bannerLoadsWithTheManifestId() {
        // Static state left by earlier tests is cleared first, so this start begins as a fresh
        // process would.
        CoreState.reset();
        AdKit.resetAdState();
        CoreState.reachGame(new AppHost().start());
        // The stored value is id_mf-banner, but the expected log shows adId=mf-banner, so the id_
        // prefix does not reach the load.
        assertTrue(ShadowLog.getLogsForTag("xlab").stream().anyMatch(l -> l.msg.equals("BannerAd.Load ad,adId=mf-banner")));
    }
}
