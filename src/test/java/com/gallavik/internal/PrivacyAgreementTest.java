/*
 * Runs a first start with the agreement switched on and follows the agreement dialog through its
 * links, the back press, agree and disagree. setUp sets Config.NEED_AGREEMENT and calls
 * Config.init, so the start treats the agreement as needed. tearDown restores the saved value,
 * because the field is static and would otherwise carry into later tests. The agree test starts a
 * second time to show the choice is remembered; the disagree test checks that the splash finishes
 * and nothing is stored.
 */
package com.gallavik.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.gallavik.AppHost;
import com.gallavik.CoreState;
import com.gallavik.Config;
import com.gallavik.auth.ui.BaseDialog;
import com.gallavik.hcrzzrr.MainActivity;
import com.gallavik.ui.SplashActivity;
import com.gallavik.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** The privacy agreement on a first start with Config.NEED_AGREEMENT on. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyAgreementTest {

    /**
     * Captured when the test instance is built, before setUp changes the static field, so tearDown
     * can put the old value back.
     */
    private final String needAgreement = Config.NEED_AGREEMENT;

    @Before
    public void setUp() throws Exception {
        CoreState.reset();
        // as a build with the agreement on: Config.init stores it for PromoUtils
        Config.NEED_AGREEMENT = "need_agreement_true_6623";
        Config.init();
    }

    @After
    public void tearDown() {
        Config.NEED_AGREEMENT = needAgreement;
    }

    @Test
    public void linksOpenTheFourPagesAndAgreeStartsTheGameOnce() throws Exception {
        AppHost host = new AppHost().start();
        host.run(500);
        // The latest dialog after 500 ms of the start is taken to be the agreement.
        BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(find(dialog, "用户协议与隐私政策"));
        TextView content = find(dialog, "亲爱的玩家");
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Four clickable spans, one per document name.
        assertEquals(4, links.length);
        // taps on the spans reach them through the movement method
        assertTrue(content.getMovementMethod() instanceof LinkMovementMethod);

        String[] names = {"《用户协议》", "《隐私政策》", "《儿童隐私保护声明》", "《权限说明》"};
        String[] pages = {"用户协议.html", "privacy-policy.html?name=hcrzzrr", "儿童隐私保护声明.html", "permissions.html"};
        // The spans must come in text order, with links[i] covering exactly names[i]; for example,
        // span 0 starts where 《用户协议》 starts and ends 6 characters later.
        for (int i = 0; i < 4; i++) {
            int start = text.toString().indexOf(names[i]);
            assertEquals(start, text.getSpanStart(links[i]));
            assertEquals(start + names[i].length(), text.getSpanEnd(links[i]));
            // A span click starts an ACTION_VIEW intent; only the end of the URL is checked, so
            // the part before the page name is free to change.
            links[i].onClick(content);
            Intent opened = shadowOf(AppHost.app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertTrue(opened.getDataString(), opened.getDataString().endsWith(pages[i]));
        }

        // not cancellable: back leaves it up, and the start waits
        dialog.onBackPressed();
        // Three seconds of host time pass and the splash is still in front: the start does not go
        // on without a choice.
        host.run(3000);
        assertTrue(dialog.isShowing());
        assertTrue(host.front() instanceof SplashActivity);

        // Agree closes the dialog, stores agreePrivacyAgreement as true and lets the start reach
        // the game.
        button(dialog, "同意").performClick();
        assertFalse(dialog.isShowing());
        assertTrue(SPUtils.getBoolean("agreePrivacyAgreement"));
        assertNotNull(host.runUntil(MainActivity.class, 10000));

        // next start: no agreement dialog, straight on to the game
        CoreState.reset();
        // Only the dialog record is cleared; the stored agreement survives, and the second start
        // reads it.
        ShadowDialog.reset();
        AppHost again = new AppHost().start();
        again.run(500);
        Dialog shown = ShadowDialog.getLatestDialog();
        // A later dialog of another kind is allowed; only the agreement must not appear again.
        assertTrue(shown == null || find(shown, "用户协议与隐私政策") == null);
        assertNotNull(again.runUntil(MainActivity.class, 10000));
    }

    @Test
    public void disagreeClosesTheSplash() {
        AppHost host = new AppHost().start();
        host.run(500);
        BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
        SplashActivity splash = (SplashActivity) host.front();

        // Disagree finishes the splash at once; after 5000 ms no activity is in front and no
        // agreement was stored.
        button(dialog, "不同意").performClick();
        assertFalse(dialog.isShowing());
        assertTrue(splash.isFinishing());
        host.run(5000);
        assertNull(host.front());
        assertFalse(SPUtils.getBoolean("agreePrivacyAgreement"));
    }

    private static Button button(Dialog dialog, String text) {
        View found = find(dialog, text);
        // Returns null when the matching view is a TextView that is not a Button.
        return found instanceof Button ? (Button) found : null;
    }

    private static TextView find(Dialog dialog, String textStart) {
        return find(dialog.getWindow().getDecorView(), textStart);
    }

    /**
     * Depth-first; returns the first view in tree order whose text starts with textStart, so a
     * short prefix can match an earlier view.
     */
    private static TextView find(View view, String textStart) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(textStart)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), textStart);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
