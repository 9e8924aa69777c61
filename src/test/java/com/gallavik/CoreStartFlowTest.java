/*
 * Walks the app's start as a new user meets it, with a fresh AppHost per test after
 * CoreState.reset. It covers the splash screen and its ad, the hand-off to the game activity, the
 * feed splash page, the obb copy behind a storage-permission request, and the offline dialog.
 * Tests steer branches by writing SPUtils preferences or by swapping static fields such as
 * Config.CHANNEL and Xlab's context. Time is advanced with host.run and runUntil, so the
 * millisecond figures mark the windows the start flow is expected to keep.
 */
package com.gallavik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.gallavik.ad.BannerAdHelper;
import com.gallavik.ad.RewardVideoAdHelper;
import com.gallavik.hcrzzrr.MainActivity;
import com.gallavik.ui.AdBaseActivity2;
import com.gallavik.ui.SplashActivity;
import com.gallavik.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The start of the app as a new user sees it: splash, obb, game activity, network watch. */
@RunWith(RobolectricTestRunner.class)
public class CoreStartFlowTest {

    @Before
    public void setUp() {
        CoreState.reset();
    }

    @Test
    public void launchShowsSplashAdThenGameAndPreloadsAds() {
        AppHost host = new AppHost().start();
        // no agreement in this build and no obb shipped: SDKs start at once
        assertTrue(SPUtils.getBoolean("isCopyObb"));
        // A positive app_launch shows that start wrote the value; 0 is the default returned when
        // it is absent.
        assertTrue(SPUtils.getLong("app_launch", 0L) > 0);
        assertTrue(Xlab.isAdSDKInit());

        // One second in, the splash activity must still be in front and the screen dump must name
        // the splash ad.
        host.run(1000);
        assertTrue(host.front() instanceof SplashActivity);
        assertTrue(host.screen(), host.screen().contains("Splash AD"));

        MainActivity game = CoreState.reachGame(host);
        assertNotNull("game activity not in front:\n" + host.screen(), game);
        assertTrue(SplashActivity.SPLASH_ACTIVITY_IS_GAMEOVER);
        assertTrue(Constants.PREF_IS_GOTO_GAME);
        // Xlab.cacheAd on the first resume of the game
        assertTrue(BannerAdHelper.isAdLoaded());
        assertTrue(RewardVideoAdHelper.isAdLoaded());
    }

    @Test
    public void withoutSplashAdTheGameFollowsAfterTwoSeconds() {
        // kaiping_key off; a one-character splash id takes the same branch
        SPUtils.put("kaiping_key", false);
        AppHost host = new AppHost().start();
        // Running 1900 ms and then 200 more brackets the two-second delay: the splash must still
        // be in front just before it and the game just after.
        host.run(1900);
        assertTrue(host.front() instanceof SplashActivity);
        assertFalse(host.screen().contains("Splash AD"));
        host.run(200);
        assertTrue(host.screen(), host.front() instanceof MainActivity);
        // This call is made for its extra second of running, which lets the game's preloads answer
        // so no ad helper is left loading for the next test.
        CoreState.reachGame(host);
    }

    @Test
    public void splashFallbackOpensTheGameWhenTheLaunchNeverEnds() {
        // xiaomi_xiaomi: the launch waits for a xiaomi init that nothing ends
        String channel = Config.CHANNEL;
        Config.CHANNEL = "xiaomi_xiaomi";
        try {
            AppHost host = new AppHost().start();
            // At 13 s the splash is still in front; the game arrives only as reachGame runs on,
            // through the timeout path whose log line is checked next.
            host.run(13000);
            assertTrue(host.front() instanceof SplashActivity);
            assertNotNull(host.screen(), CoreState.reachGame(host));
            assertTrue(CoreState.appLogHas("topon timeout goto game"));
        } finally {
            // Config.CHANNEL is static and shared with later tests in the same process, so it is
            // restored even when an assertion fails.
            Config.CHANNEL = channel;
        }
    }

    @Test
    public void feedSplashShowsInItsHostActivityThenTheGame() {
        SPUtils.put("is_show_feed_splash", 1);
        AppHost host = new AppHost().start();
        // The host activity must appear within 3 s. The extra second lets the feed ad render its
        // text before the screen is read.
        AdBaseActivity2 adHost = host.runUntil(AdBaseActivity2.class, 3000);
        assertNotNull(host.screen(), adHost);
        host.run(1000);
        assertTrue(host.screen(), host.screen().contains("查看详情"));
        assertNotNull(host.screen(), CoreState.reachGame(host));
    }

    @Test
    public void shippedObbAsksStoragePermissionAndIsCopiedOnce() throws Exception {
        Context app = AppHost.app();
        String pkg = app.getPackageName();
        // The obb name main.3.<package>.obb is also the name the copied file must have below.
        String obb = "main.3." + pkg + ".obb";
        AssetManager assets = obbAssets(pkg, obb, "OBBDATA");
        // A concurrent set is used because getAssets may be called from a worker thread as well as
        // from the main thread.
        Set<Thread> readers = ConcurrentHashMap.newKeySet();
        // Replaces Xlab's static context with a wrapper that serves the zip-backed assets and
        // records each calling thread. getApplicationContext returns the wrapper itself, so code
        // that asks for the application context still gets these assets.
        swapContext(new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                readers.add(Thread.currentThread());
                return assets;
            }

            @Override
            public Context getApplicationContext() {
                return this;
            }
        });

        AppHost host = new AppHost().start();
        SplashActivity splash = (SplashActivity) host.front();
        // The request is read from the splash's shadow; both the two permissions and their order
        // are asserted.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, asked);
        // Until the request is answered nothing has been copied, so isCopyObb is still false.
        assertFalse(SPUtils.getBoolean("isCopyObb"));

        // Answers the request with its own request code and both permissions granted, as the
        // system would.
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode,
                asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        host.run(600);
        // the copy runs off the main thread: wait for it, the looper going on meanwhile
        for (int i = 0; i < 200 && !SPUtils.getBoolean("isCopyObb"); i++) {
            Thread.sleep(10);
            host.run(50);
        }
        // Removing the main looper's thread leaves only other threads that read the assets, so a
        // non-empty set proves the copy ran elsewhere.
        readers.remove(Looper.getMainLooper().getThread());
        assertFalse("the obb copy ran on the main thread", readers.isEmpty());
        File copied = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/" + obb);
        assertEquals("OBBDATA", new String(Files.readAllBytes(copied.toPath())));
        assertTrue(SPUtils.getBoolean("isCopyObb"));
        assertNotNull(CoreState.reachGame(host));

        // a later start finds isCopyObb and copies nothing
        assertTrue(copied.delete());
        // Calling GameSDK.init again plays a later start. With isCopyObb already true, the deleted
        // file must not come back within 2 s.
        com.gallavik.game.GameSDK.init(AppHost.app());
        host.run(2000);
        assertFalse(copied.exists());
    }

    @Test
    public void offlineGameShowsNetworkTipsDialog() {
        AppHost host = new AppHost().start();
        MainActivity game = CoreState.reachGame(host);
        // Dismisses the dialogs opened on start so that only the network dialog ends up showing.
        dismissDialogs();
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadowed ConnectivityManager reports being offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        // Six seconds gives the game's network watch time to notice the loss and raise its dialog.
        host.run(6000);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("网络异常，请重新检查网络！", shadowOf(dialog).getMessage().toString());

        // "I know" while still offline: the dialog comes back at once
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(100);
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // A different instance that is showing proves a new dialog was built, rather than the old
        // one being left open.
        assertTrue(again != dialog && again.isShowing());

        // "exit the game" ends the game activity
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.run(100);
        assertTrue(game.isFinishing());
    }

    private static void dismissDialogs() {
        // the anti-addiction / real-name dialogs the game opens on start
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            d.dismiss();
        }
    }

    /** An asset manager over a zip holding assets/Android/obb/<pkg>/<obb>. */
    private static AssetManager obbAssets(String pkg, String obb, String content) throws Exception {
        // The zip is written to a temporary file with an .apk suffix and later added with
        // addAssetPath, so the new AssetManager reads its assets/ tree.
        File zip = File.createTempFile("obb", ".apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Each directory level of assets/Android/obb/<pkg>/ gets its own empty entry ahead of
            // the file entry.
            for (String dir : new String[]{"assets/Android/", "assets/Android/obb/", "assets/Android/obb/" + pkg + "/"}) {
                out.putNextEntry(new ZipEntry(dir));
                out.closeEntry();
            }
            out.putNextEntry(new ZipEntry("assets/Android/obb/" + pkg + "/" + obb));
            out.write(content.getBytes());
            out.closeEntry();
        }
        // The no-argument constructor and addAssetPath are both reached through reflection.
        AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, zip.getAbsolutePath());
        return assets;
    }

    private static void swapContext(Context context) throws Exception {
        // Writes the static mContext field of Xlab; the null target works because the field is
        // static.
        Field field = Xlab.class.getDeclaredField("mContext");
        field.setAccessible(true);
        field.set(null, context);
    }

    /** The feed splash's host page comes to the front late: it is started once, then the game follows. */
    @Test
    public void feedSplashWaitsForItsLateHostPage() {
        SPUtils.put("is_show_feed_splash", 1);
        AppHost host = new AppHost().start();
        // the page is started but not yet in front when the helper looks 500 ms later
        for (int t = 0; t < 10000 && (shadowOf(AppHost.app()).peekNextStartedActivity() == null
                || !AdBaseActivity2.class.getName().equals(shadowOf(AppHost.app()).peekNextStartedActivity().getComponent().getClassName())); t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertNotNull(host.screen(), CoreState.reachGame(host));
        // Keeps only the two log lines of interest, in order. Exactly one of each, with page
        // creation before the shown callback, proves the page was started once and the ad was
        // shown in it.
        String log = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("xlab")) {
            log += item.msg.startsWith("AdBaseActivity2.onCreate") || item.msg.startsWith("FeedSplashAdHelper.onShown") ? item.msg + "\n" : "";
        }
        assertEquals("AdBaseActivity2.onCreate\nFeedSplashAdHelper.onShown\n", log);
    }
}
