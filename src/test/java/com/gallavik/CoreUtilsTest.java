package com.gallavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;

import com.gallavik.utils.SPUtils;
import com.gallavik.utils.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of the SDK's own helpers that the start flow and the ad helpers rely on. */
@RunWith(RobolectricTestRunner.class)
public class CoreUtilsTest {

    @Test
    public void convertGravityMapsTopCentreBottomAndDefaultsToBottom() {
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, XlabMean.convertGravity(1));
        assertEquals(Gravity.CENTER, XlabMean.convertGravity(2));
        assertEquals(81, XlabMean.convertGravity(3));
        assertEquals(81, XlabMean.convertGravity(0));
        assertEquals(81, XlabMean.convertGravity(7));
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
}
