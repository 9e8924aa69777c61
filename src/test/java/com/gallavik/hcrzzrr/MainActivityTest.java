/*
 * Exercises the demo screen after a real start has reached it: the two spinners, the show and hide
 * buttons, the clipboard button, a test button and the crash button. setUp resets static state and
 * runs the host to the game before every test. The xlab log is how the show and hide calls are
 * checked.
 */
package com.gallavik.hcrzzrr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.widget.Spinner;
import android.widget.TextView;

import com.gallavik.AppHost;
import com.gallavik.CoreState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The demo screen, opened by the app's own start. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private AppHost host;
    private MainActivity game;

    @Before
    public void setUp() {
        CoreState.reset();
        host = new AppHost().start();
        // The host is kept so tests can run its looper after clicks.
        game = CoreState.reachGame(host);
    }

    /**
     * A substring match on any xlab line seen since the last clear.
     */
    private boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("xlab")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void screenHasBothSpinnersAndShowsTheAbis() {
        // 12 and 3 are the sizes of the two spinners' entry lists; changing either list changes
        // these numbers.
        assertEquals(12, ((Spinner) game.findViewById(R.id.spinner_show)).getCount());
        assertEquals(3, ((Spinner) game.findViewById(R.id.spinner_hide)).getCount());
        // The framework label shows Build.SUPPORTED_ABIS in Arrays.toString form.
        assertEquals(Arrays.toString(Build.SUPPORTED_ABIS),
                ((TextView) game.findViewById(R.id.tv_framework)).getText().toString());
    }

    @Test
    public void hideEntryDoesNotChangeWhatShowShows() {
        ((Spinner) game.findViewById(R.id.spinner_hide)).setSelection(2);
        // Lets the selection's callback run before the clicks.
        host.run(100);
        // Cleared so the checks see only lines from the two clicks.
        ShadowLog.clear();
        game.findViewById(R.id.btn_show).performClick();
        game.findViewById(R.id.btn_hide).performClick();
        host.run(100);
        // the show spinner still stands on its first entry, the SDK-rendered banner
        assertTrue(logged("showBannerAd,position=3,margin=0,type=1"));
        // Entry 2 of the hide spinner leads to hideSquareAd.
        assertTrue(logged("hideSquareAd"));
    }

    @Test
    public void androidIdIsCopiedToTheClipboardWithAToast() {
        // the device's id, which Settings.System hands on from Settings.Secure
        String id = Settings.Secure.getString(game.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null id would make the comparison below meaningless, so it fails here instead.
        assertNotNull(id);
        game.findViewById(R.id.btn_get_and_copy_android).performClick();
        ClipboardManager cm = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's first item carries the id as its text.
        assertEquals(id, String.valueOf(cm.getPrimaryClip().getItemAt(0).getText()));
        assertEquals("Android id已复制：" + id, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void test02ShowsTheHalfScreenInterstitialAndTheNativeAd() {
        game.findViewById(R.id.btn_test_02).performClick();
        // 1500 ms of host time covers both placeholder loads before the screen is read.
        host.run(1500);
        // host.screen() describes what is on screen and doubles as the failure message.
        assertTrue(host.screen(), host.screen().contains("Interstitial AD"));
        assertTrue(host.screen(), host.screen().contains("Native AD"));
    }

    @Test
    public void crashButtonThrows() {
        // The click itself must throw, and the exception must be an IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> game.findViewById(R.id.btn_crash).performClick());
    }
}
