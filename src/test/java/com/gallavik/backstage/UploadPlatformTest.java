/*
 * Checks that an ad report made through uploadPlatform ends up as an onEventV3 line under the
 * AppLog tag, with the last two strings turned into one JSON key and value.
 */
package com.gallavik.backstage;

import static org.junit.Assert.assertTrue;

import com.gallavik.AppHost;
import com.gallavik.hcrzzrr.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UploadPlatformTest {

    /** Config.UPLOAD_PLATFORM is "channel": the report reaches the promo channel's AppLog. */
    @Test
    public void uploadAdDataReachesChannel() {
        AppHost host = new AppHost().start();
        // The log is cleared only after the start reaches the game, so the search below sees just
        // the report's own lines.
        host.runUntil(MainActivity.class, 20000);
        ShadowLog.clear();

        uploadPlatform.uploadAdData("FeedBanner", "Load error", "no fill");
        host.run(200);

        boolean found = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
            // For example, "Load error" becomes the key and "no fill" its value, under event
            // FeedBanner.
            found |= item.msg.equals("onEventV3 event=FeedBanner, params={\"Load error\":\"no fill\"}");
        }
        assertTrue(found);
    }
}
