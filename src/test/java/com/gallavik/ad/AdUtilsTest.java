/*
 * Checks AdUtils' parsing helpers and the conditions under which canShowAd, canShowAd2 and
 * canLoadAd let an ad through. The parsing helpers are static and need no app host. Only the last
 * test depends on process state, and restoreSwitch sets the global ad switch back to true after
 * each test so later tests do not run with ads turned off.
 */
package com.gallavik.ad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gallavik.Constants;
import com.gallavik.Xlab;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The parsing rules the ad helpers rest on, and the checks of canShowAd.
 */
@RunWith(RobolectricTestRunner.class)
public class AdUtilsTest {

    @After
    public void restoreSwitch() {
        Constants.PREF_CAN_SHOW_AD = true;
    }

    @Test
    public void getParaValueReadsKeyOfKVPairs() {
        // the form InterstitialAdHelper builds: name + "_:_" + value
        assertEquals("scene_1", AdUtils.getParaValue("ExtraData_:_scene_1", "ExtraData"));
        // Pairs are comma separated. A missing key or empty input yields the empty string, not
        // null.
        assertEquals("3", AdUtils.getParaValue("level_:_3,ExtraData_:_s", "level"));
        assertEquals("s", AdUtils.getParaValue("level_:_3,ExtraData_:_s", "ExtraData"));
        assertEquals("", AdUtils.getParaValue("level_:_3", "ExtraData"));
        assertEquals("", AdUtils.getParaValue("", "ExtraData"));
    }

    @Test
    public void analysisSpecialAdOverridesOnlyNamedValues() {
        // the para GamePlan sends for the square ad; refresh and more keep what was passed
        int[] data = AdUtils.analysisSpecialAd("t.", 3, 0, 1, 2, 3, 4, 7, 1,
                "Native_Special_type:3_x:-1_y:350_h:80_w:80");
        // Type, x, y, h and w come from the para. The last two values, 7 and 1, are the passed
        // ones kept.
        assertArrayEquals(new int[]{3, -1, 350, 80, 80, 7, 1}, data);

        // A para with no named values gives back the passed numbers in the same seven-value shape.
        assertArrayEquals(new int[]{5, 1, 2, 3, 4, 0, 0},
                AdUtils.analysisSpecialAd("t.", 5, 5, 1, 2, 3, 4, 0, 0, "0"));

        // a bad number stops parsing: values read before it stay, later ones keep what was passed
        assertArrayEquals(new int[]{4, 9, 2, 3, 4, 0, 0},
                AdUtils.analysisSpecialAd("t.", 3, 0, 1, 2, 3, 4, 0, 0, "type:4_x:9_y:abc_h:50"));
    }

    @Test
    public void getJsonValueFallsBackToDefault() throws Exception {
        assertEquals("1", AdUtils.getJsonValue("{\"ltv\":\"1\",\"interval\":3}", "ltv", "0"));
        // A JSON number comes back in string form: interval 3 reads as "3".
        assertEquals("3", AdUtils.getJsonValue("{\"ltv\":\"1\",\"interval\":3}", "interval", "0"));
        // A missing key, empty text or text that is not JSON all give the default instead of
        // throwing.
        assertEquals("0", AdUtils.getJsonValue("{\"ltv\":\"1\"}", "isTimer", "0"));
        assertEquals("0", AdUtils.getJsonValue("", "isTimer", "0"));
        assertEquals("0", AdUtils.getJsonValue("not json", "isTimer", "0"));

        JSONObject json = new JSONObject("{\"位置\":\"底部\"}");
        // The JSONObject overload reads the same Chinese keys the banner JSON uses.
        assertEquals("底部", AdUtils.getJsonValue(json, "位置", ""));
        assertEquals("", AdUtils.getJsonValue(json, "边距", ""));
    }

    @Test
    public void canShowAdNeedsSwitchAndInitedSdk() {
        // a fresh process before the privacy consent: the ad SDK is not up yet
        assertEquals("ad sdk not init", AdUtils.canShowAd2("t.", "BannerAd"));
        assertFalse(AdUtils.canShowAd("t.", "BannerAd"));

        Xlab.initAdSDK(Xlab.getContext());
        // With the SDK initialized and the switch on, all three checks pass.
        assertEquals("true", AdUtils.canShowAd2("t.", "BannerAd"));
        assertTrue(AdUtils.canShowAd("t.", "BannerAd"));
        assertTrue(AdUtils.canLoadAd("t.", Constants.PREF_CAN_SHOW_AD));

        // The switch is checked even with the SDK up. canLoadAd follows the value it is passed.
        Constants.PREF_CAN_SHOW_AD = false;
        assertEquals("ad switch is close", AdUtils.canShowAd2("t.", "BannerAd"));
        assertFalse(AdUtils.canShowAd("t.", "BannerAd"));
        assertFalse(AdUtils.canLoadAd("t.", Constants.PREF_CAN_SHOW_AD));
    }
}
