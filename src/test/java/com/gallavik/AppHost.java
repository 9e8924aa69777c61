/*
 * Acts as Android for Robolectric tests by keeping its own stack of ActivityControllers. start
 * puts an android_id into Settings and launches SplashActivity. run and runUntil advance the main
 * looper in 50 ms slices, and after each slice step launches every activity the app asked to start
 * and destroys the finished ones, bringing the one below back to the front when the top one ends.
 * screen then gives the front activity's class and the visible, non-empty texts of it and of the
 * showing dialog, for assertions.
 */
package com.gallavik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Plays Android's part under Robolectric: starts the manifest's launcher activity with the real
 * App, lets the main looper run, starts each activity the app starts and ends each one it
 * finishes, the one below coming back to the front.
 */
public final class AppHost {
    /**
     * Controllers of live activities, bottom first; the last entry is the front.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts com.gallavik.ui.SplashActivity as the launcher does. */
    public AppHost start() {
        // a device has an android_id in Settings.Secure, and Settings.System hands that moved key on to it
        ContentResolver resolver = app().getContentResolver();
        // A random 64-bit value written as 16 hex digits, new on each start.
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, String.format("%016x", new Random().nextLong()));
        Settings.System.putString(resolver, Settings.Secure.ANDROID_ID, Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID));
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), "com.gallavik.ui.SplashActivity"));
        return this;
    }

    /** Lets the main looper run for ms of looper time. */
    public AppHost run(long ms) {
        // One step before idling handles anything the previous call already started or finished.
        step();
        // Time moves in 50 ms slices with a step after each, so starts and finishes are handled
        // close to when they happen; ms is rounded up to a multiple of 50, e.g. 120 runs 150.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            step();
        }
        return this;
    }

    /** Runs until an activity of the given class is in front, for at most ms of looper time. */
    public <T extends Activity> T runUntil(Class<T> type, long ms) {
        // The check comes before each slice, so a matching front returns without running; on
        // timeout, a null front gives null and a different class throws ClassCastException.
        for (long t = 0; t < ms && !type.isInstance(front()); t += 50) {
            run(50);
        }
        return type.cast(front());
    }

    public Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private void step() {
        Intent next;
        // Drains every start intent queued since the last step, in order.
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            // system screens (e.g. the permission request) have no component of the app
            if (next.getComponent() != null) {
                launch(next);
            }
        }
        // Walks from the top down, so removing an entry does not shift the ones still to visit.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing()) {
                continue;
            }
            // Only the front one is paused and stopped, with the one below resumed in between, as
            // Android does when it returns to it; lower ones were already stopped in launch.
            boolean top = i == stack.size() - 1;
            stack.remove(i);
            if (top) {
                c.pause();
                if (!stack.isEmpty()) {
                    // restart and then resume take the stopped activity through onRestart, onStart
                    // and onResume.
                    stack.get(stack.size() - 1).restart().resume();
                }
                c.stop();
            }
            c.destroy();
        }
    }

    private void launch(Intent intent) {
        try {
            // Only component names of Activity classes are accepted; a class that cannot be found
            // becomes an IllegalStateException.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            // the one below is paused and stopped, finishing or not, as Android does
            if (below != null) {
                below.pause();
            }
            // setup creates, starts, resumes and shows the new activity before the one below is
            // stopped.
            stack.add(Robolectric.buildActivity(type, intent).setup());
            if (below != null) {
                // Stopped only after the new one is resumed, in the same order as Android.
                below.stop();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts the front activity and its latest dialog show, one a line. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity activity = front();
        if (activity != null) {
            out.append(activity.getClass().getName()).append('\n');
            texts(activity.getWindow().getDecorView(), out);
        }
        // Only the most recently created dialog is read, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog:\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // Views that are invisible or gone are skipped along with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; each line holds two spaces, the view's simple class name and
        // its text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(view.getClass().getSimpleName()).append(": ")
                    .append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
