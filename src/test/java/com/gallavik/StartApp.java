/*
 * Prints the screen at three moments of one start: at once, after 1.5 s, and after 16.5 s in all.
 * Robolectric's log is sent to standard output, so the start flow's log lines appear between the
 * dumps.
 */
package com.gallavik;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start with Robolectric as the host (not a test: the test command leaves it out).
 * Run: mvn -o -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        AppHost host = new AppHost().start();
        System.out.println("== splash:\n" + host.screen());
        host.run(1500);
        System.out.println("== after 1.5 s:\n" + host.screen());
        host.run(15000);
        System.out.println("== in front after 16.5 s:\n" + host.screen());
    }
}
