package com.gallavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.Gravity;

import com.gallavik.ad.PromoUtils;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.PermissionUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.StringUtils;
import com.gallavik.utils.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import android.app.Activity;

/** Rules of the SDK's own helpers that the start flow and the ad helpers rely on. */
@RunWith(RobolectricTestRunner.class)
public class CoreUtilsTest {

    @Test
    public void getIndexFindsTheNthOccurrenceCountingFromOne() {
        String s = "《a》《b》《c》";
        assertEquals(0, StringUtils.getIndex(s, '《', 1));
        assertEquals(6, StringUtils.getIndex(s, '《', 3));
        assertEquals(8, StringUtils.getIndex(s, '》', 3));
        assertEquals(-1, StringUtils.getIndex(s, '《', 4));
        assertEquals(-1, StringUtils.getIndex(s, '《', 0));
    }

    @Test
    public void convertGravityMapsTopCentreBottomAndDefaultsToBottom() {
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, XlabMean.convertGravity(1));
        assertEquals(Gravity.CENTER, XlabMean.convertGravity(2));
        assertEquals(81, XlabMean.convertGravity(3));
        assertEquals(81, XlabMean.convertGravity(0));
        assertEquals(81, XlabMean.convertGravity(7));
    }

    @Test
    public void spUtilsDefaultsWhenNothingIsStored() {
        assertEquals("", SPUtils.getString("nothing"));
        assertEquals("d", SPUtils.getString("nothing", "d"));
        assertEquals(-1, SPUtils.getInt("nothing"));
        assertFalse(SPUtils.getBoolean("nothing"));
        assertTrue(SPUtils.getBoolean("nothing", true));
        assertEquals(7L, SPUtils.getLong("nothing", 7L));
        SPUtils.put("n", 5);
        SPUtils.put("b", true);
        assertEquals(5, SPUtils.getInt("n"));
        assertTrue(SPUtils.getBoolean("b", false));
    }

    @Test
    public void privacyAgreementIsNeededOnlyWhenTheStoredSwitchSaysTrue() {
        // Config.init stored "need_agreement_false_6623" at start
        assertFalse(PromoUtils.isNeedPrivacyAgreement());
        SPUtils.put("AS_NEED_AGREEMENT", "need_agreement_true_6623");
        assertTrue(PromoUtils.isNeedPrivacyAgreement());
    }

    @Test
    public void gameActivityComesFromManifestMetaData() {
        assertEquals("com.gallavik.hcrzzrr.MainActivity", AppUtils.getUnityActivityName());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, AppUtils.getUnityActivityScreenOrientation());
    }

    @Test
    public void firstOpenTimeIsKeptFromTheFirstCall() {
        TimeUtils.setFirstOpenTime();
        long first = SPUtils.getLong("first_open_time", 0L);
        assertTrue(first > 0);
        SPUtils.put("first_open_time", first - 1000);
        TimeUtils.setFirstOpenTime();
        assertEquals(first - 1000, SPUtils.getLong("first_open_time", 0L));
    }

    @Test
    public void permissionRequestAnswersAtOnceWhenNothingIsAsked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] answered = {false};
        PermissionUtils.request(activity, new String[0], granted -> answered[0] = granted);
        assertTrue(answered[0]);
    }
}
