/*
 * Pins how SpotAnalysis reads margins and size out of a spot's JSON: margins come by side from the
 * 边距 string, and size comes from 宽度 and 高度 as signed changes.
 */
package com.gallavik.spot;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpotAnalysisTest {

    @Test
    public void marginsFromBianJu() throws Exception {
        // MainActivity case 2's json
        JSONObject json = new JSONObject("{\"位置\":\"底部\",\"边距\":\"左边距200,下边距1\",\"宽度\":\"减小40\"}");
        // In 左边距200,下边距1 each side name is followed by its number, so left gives 200 and bottom
        // gives 1; a side that is not named gives -1.
        assertEquals(200, SpotAnalysis.getMargins(json, "left"));
        assertEquals(1, SpotAnalysis.getMargins(json, "bottom"));
        assertEquals(-1, SpotAnalysis.getMargins(json, "top"));
        assertEquals(-1, SpotAnalysis.getMargins(json, "right"));

        JSONObject other = new JSONObject("{\"边距\":\"上边距30,右边距0\"}");
        assertEquals(30, SpotAnalysis.getMargins(other, "top"));
        // A margin of 0 is a real value, distinct from the -1 for no entry.
        assertEquals(0, SpotAnalysis.getMargins(other, "right"));
        assertEquals(-1, SpotAnalysis.getMargins(new JSONObject(), "left"));
    }

    @Test
    public void sizeFromKuanDuGaoDu() throws Exception {
        JSONObject json = new JSONObject("{\"宽度\":\"减小40\",\"高度\":\"增加15\"}");
        // 减小40 gives -40 and 增加15 gives 15; a missing key gives 0, not the -1 that margins use.
        assertEquals(-40, SpotAnalysis.getSize(json, "width"));
        assertEquals(15, SpotAnalysis.getSize(json, "height"));
        assertEquals(0, SpotAnalysis.getSize(new JSONObject(), "width"));
    }
}
