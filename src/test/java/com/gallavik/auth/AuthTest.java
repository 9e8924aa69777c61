/*
 * Runs the app from a fresh start to the game activity and inspects the dialogs shown on the way.
 * It uses Robolectric's record of shown dialogs and walks each dialog's view tree. The
 * authentication test feeds the form empty, partial and invalid entries, each of which must leave
 * the dialog up with a toast. It then gives a valid entry and checks that a second opening does
 * not ask again. The notice test checks the single visible button and that back does not close the
 * notice.
 */
package com.gallavik.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gallavik.AppHost;
import com.gallavik.CoreState;
import com.gallavik.auth.ui.BaseDialog;
import com.gallavik.hcrzzrr.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The real-name authentication and the anti-addiction notice shown when the game opens after the start. */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {

    @Test
    public void authenticationRefusesEmptyAndInvalidIdsThenPassesOnce() throws Exception {
        openGame();
        // The dialog is found by its title, the start of one of its TextViews.
        Dialog auth = dialogWith("实名认证");
        assertNotNull(auth);
        List<EditText> fields = views(auth, EditText.class);
        // Name first, id number second: the setText calls below rely on this order.
        assertEquals(2, fields.size());
        // The first Button in view-tree order is taken as the submit button.
        Button submit = views(auth, Button.class).get(0);

        // not cancellable
        auth.onBackPressed();
        // Back must not dismiss it: the dialog is still up after onBackPressed.
        assertTrue(auth.isShowing());

        // Both fields empty, and then only the name filled, must give the same prompt toast.
        submit.performClick();
        assertEquals("请输入姓名和身份证号码", ShadowToast.getTextOfLatestToast());
        fields.get(0).setText("张三");
        submit.performClick();
        assertEquals("请输入姓名和身份证号码", ShadowToast.getTextOfLatestToast());

        // Each entry breaks a different check, so a validator that skips any one of them lets that
        // entry through and fails the loop.
        String[] invalid = {
                "44030120080808123",   // 17 characters
                "440301200808081238",  // wrong check digit
                "44030120080808123A",  // check digit neither a digit nor X
                "110105194902300020",  // right check digit, 30 February
        };
        for (String id : invalid) {
            // Reset so the assertion reads the toast raised by this click, not one left over from
            // the previous id.
            ShadowToast.reset();
            fields.get(1).setText(id);
            submit.performClick();
            assertEquals(id, "身份证号码不正确，请重新输入", ShadowToast.getTextOfLatestToast());
            assertTrue(auth.isShowing());
        }
        // None of the rejected ids may have marked the authentication as passed.
        assertFalse(Auth.isAuthPassed());

        // A lowercase x is accepted as the check digit.
        fields.get(1).setText("11010519491231002x");
        submit.performClick();
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertFalse(auth.isShowing());
        assertTrue(Auth.isAuthPassed());

        // next opening of the game: not asked again
        ShadowDialog.reset();
        // The pass outlives CoreState.reset and the new start, so the dialog must not come back.
        openGame();
        assertNull(dialogWith("实名认证"));
    }

    @Test
    public void antiAddictionNoticeShownWhenTheGameOpens() throws Exception {
        openGame();
        Dialog notice = dialogWith("防沉迷提示");
        assertTrue(notice instanceof BaseDialog);
        assertTrue(notice.isShowing());
        // Matched by the opening words of the notice text.
        assertNotNull(textStartingWith(notice, "根据国家新闻出版署"));
        List<Button> buttons = new ArrayList<>();
        // Only visible buttons count; the layout may hold hidden ones, and exactly one must be
        // showing.
        for (Button b : views(notice, Button.class)) {
            if (b.getVisibility() == View.VISIBLE) {
                buttons.add(b);
            }
        }
        assertEquals(1, buttons.size());
        assertEquals("我知道了", buttons.get(0).getText().toString());

        // Back leaves the notice up; only the button closes it.
        notice.onBackPressed();
        assertTrue(notice.isShowing());
        buttons.get(0).performClick();
        assertFalse(notice.isShowing());
    }

    /** A start of the app from the launcher, run until the game activity is open. */
    private static void openGame() throws Exception {
        // Resets static state, then gives the start up to 15000 ms of host time to reach
        // MainActivity, plus 500 ms for dialogs posted after it opens.
        CoreState.reset();
        AppHost host = new AppHost().start();
        assertNotNull(host.runUntil(MainActivity.class, 15000));
        host.run(500);
    }

    /** The shown dialog holding a text that starts with the given one, or null. */
    private static Dialog dialogWith(String text) {
        // getShownDialogs also keeps dialogs already dismissed, so only those still showing count.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && textStartingWith(d, text) != null) {
                return d;
            }
        }
        return null;
    }

    private static TextView textStartingWith(Dialog dialog, String text) {
        for (TextView tv : views(dialog, TextView.class)) {
            if (tv.getText().toString().startsWith(text)) {
                return tv;
            }
        }
        return null;
    }

    private static <T extends View> List<T> views(Dialog dialog, Class<T> type) {
        List<T> out = new ArrayList<>();
        // Starts from the window's decor view, so the search covers everything the dialog shows.
        collect(dialog.getWindow().getDecorView(), type, out);
        return out;
    }

    /**
     * Depth-first, parent before children, so the list follows view order; the get(0) for submit
     * depends on this.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }
}
