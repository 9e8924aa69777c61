/*
 * Drives the demo game's buttons and the XlabHelper entry points once the app has reached its game
 * activity. Each test then checks what they leave behind: lines under the AppLog log tag, the
 * login and pay results, a toast, and the activity finishing. setUp clears static state with
 * CoreState, starts a fresh AppHost and waits for the game, so every test begins on the game
 * screen with an empty log.
 */
package com.gallavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.gallavik.hcrzzrr.MainActivity;
import com.gallavik.hcrzzrr.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The game's SDK calls, made through the demo game's buttons once the app has started. */
@RunWith(RobolectricTestRunner.class)
public class CoreSdkCallsTest {
    private AppHost host;
    private MainActivity game;

    @Before
    public void setUp() {
        CoreState.reset();
        host = new AppHost().start();
        game = CoreState.reachGame(host);
    }

    @Test
    public void eventButtonsReachAppLogWithNameAndParameters() {
        game.findViewById(R.id.btn_event_custom).performClick();
        game.findViewById(R.id.btn_event_activation).performClick();
        game.findViewById(R.id.btn_event_register).performClick();
        game.findViewById(R.id.btn_event_purchase).performClick();
        // The looper is advanced 100 ms before the log is read, so that any posted reporting work
        // has run.
        host.run(100);
        assertTrue(CoreState.appLogHas("onEventV3 event=OPEN_GAME, params={\"USER\":\"TOM\"}"));
        assertTrue(CoreState.appLogHas("onEventV3 event=SDK_EVENT_ACTIVATION"));
        assertTrue(CoreState.appLogHas("onEventV3 event=register, params={\"method\":\"\",\"is_success\":\"yes\"}"));
        assertTrue(CoreState.appLogHas("onEventV3 event=purchase"));
    }

    @Test
    public void eventsSentBeforeInitArriveOnceAppLogIsUp() {
        // This second reset comes after setUp has already brought the game up. It puts the
        // tracker's privacy flag and the promo SDK's init flags back to not initialised while the
        // early event is sent.
        CoreState.reset();
        XlabHelper.onEventCustom("EARLY_EVENT", "k", "v");
        host.run(300);
        assertFalse(CoreState.appLogHas("event=EARLY_EVENT"));
        // Order matters here: privacy is granted first, then PromoSDK.init runs. Within 300 ms the
        // event queued earlier must then appear with its parameters.
        com.gallavik.internal.ActivityTracker.isHavePrivacy = true;
        com.gallavik.promo.PromoSDK.init(AppHost.app());
        host.run(300);
        assertTrue(CoreState.appLogHas("onEventV3 event=EARLY_EVENT, params={\"k\":\"v\"}"));
    }

    @Test
    public void loginCompletesAtOnceAndPayAnswersUnpaid() {
        Constants.PREF_IS_LOGIN_END = false;
        game.findViewById(R.id.btn_login).performClick();
        assertTrue(Constants.PREF_IS_LOGIN_END);

        // The flag starts true, so reading false afterwards proves the callback ran with isPaid
        // false rather than being skipped.
        boolean[] paid = {true};
        assertFalse(XlabHelper.showPay("item", "1", "1", isPaid -> paid[0] = isPaid));
        assertFalse(paid[0]);
    }

    @Test
    public void showToastShowsItsText() {
        // ShadowToast records the text of the latest toast; the 3000 duration is not checked.
        XlabHelper.showToast("hello toast", 3000);
        assertEquals("hello toast", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitButtonFinishesTheGame() {
        game.findViewById(R.id.btn_exit).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void backKeyFinishesTheGame() {
        // A DOWN event alone leaves the activity running; only the matching UP finishes it.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(game.isFinishing());
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(game.isFinishing());
    }
}
