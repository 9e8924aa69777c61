/*
 * Checks how a game spot, a name sent through XlabHelper.sendGameSpot or a demo button, picks a
 * plan and runs its actions in order. The tests read SpotMean's 执行 lines under xlab for the
 * actions run, AppLog's onEventV3 lines for ad calls, and the view tree for what ended up on
 * screen. A plan stored under planConfig.KEY_PLAN replaces the default one. Ad config state is
 * reset before each test because it is static.
 */
package com.gallavik.spot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.nativead.api.ATNativeAdView;
import com.gallavik.AppHost;
import com.gallavik.XlabHelper;
import com.gallavik.backstage.jsondata.FeedBannerConfig;
import com.gallavik.backstage.jsondata.InterConfig;
import com.gallavik.backstage.jsondata.planConfig;
import com.gallavik.hcrzzrr.MainActivity;
import com.gallavik.hcrzzrr.R;
import com.gallavik.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpotMeanTest {

    @Before
    public void resetAdState() {
        // config state is static and outlives a test
        FeedBannerConfig.setIsShowing(false);
        // Show flags false and show times 0, so an earlier test's shows do not carry into this
        // one.
        FeedBannerConfig.setShowTime(0);
        InterConfig.setIsShowing(false);
        InterConfig.setShowTime(0);
    }

    /** MainActivity's test01 sends "游戏中点击部署": the default plan runs 插屏 then 自渲染Banner. */
    @Test
    public void test01SpotRunsDefaultPlanActionsInOrder() {
        AppHost host = new AppHost().start();
        // Up to 20000 ms to reach the game, then 3000 ms more so work posted during the start is
        // done before the log is cleared.
        MainActivity main = host.runUntil(MainActivity.class, 20000);
        host.run(3000);
        ShadowLog.clear();

        main.findViewById(R.id.btn_test_01).performClick();
        host.run(3000);

        // The default plan for this spot runs exactly these two actions, in this order.
        assertEquals(Arrays.asList("插屏", "自渲染Banner"), executed());
        List<String> events = events();
        // indexOf takes each event's first occurrence; the interstitial's call must come before
        // the feed banner's.
        int inter = events.indexOf("AD_FULLSCREEN_01_CALL");
        int feedBanner = events.indexOf("AD_FEED_BANNER_01_CALL");
        assertTrue(events.toString(), inter >= 0 && feedBanner > inter);

        // the plan's 位置 底部 and 边距 下边距1 place the self-rendered banner
        View ad = find(main.getWindow().getDecorView(), ATNativeAdView.class);
        assertNotNull("feed banner not on screen", ad);
        // Gravity and margin sit on the layout params of the ad view's parent, not of the ad view
        // itself.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ((View) ad.getParent()).getLayoutParams();
        assertEquals(Gravity.BOTTOM, lp.gravity & Gravity.VERTICAL_GRAVITY_MASK);
        assertEquals(1, lp.bottomMargin);
    }

    /** A stored plan replaces the default one; an entry that is not an object is skipped. */
    @Test
    public void storedPlanReplacesDefaultAndSkipsNonObjectEntry() {
        // 点0 is a plain string rather than an object, so it is logged and skipped; 点1 lists this
        // spot among its 埋点 and supplies the actions; 点2 does not match this spot.
        SPUtils.put(planConfig.KEY_PLAN, "{\"点0\":\"游戏中点击部署\","
                + "\"点1\":{\"埋点\":\"主界面,游戏中点击部署\",\"执行\":\"Banner,半屏插屏\"},"
                + "\"点2\":{\"埋点\":\"主界面\",\"执行\":\"激励\"}}");
        ShadowLog.clear();

        // No host start is needed: the spot is sent directly once the plan is stored.
        XlabHelper.sendGameSpot("游戏中点击部署");

        assertTrue(logs().contains("SpotMean.点0输入有误，不是json"));
        // Only 点1's two actions ran, with no default action, so the stored plan fully replaced the
        // default.
        assertEquals(Arrays.asList("Banner", "半屏插屏"), executed());
    }

    /** A plan's 格子 shows the square ad; 关闭格子 and 关闭自渲染格子 take it down again. */
    @Test
    public void closeSquareActionsHideTheSquare() {
        SPUtils.put(planConfig.KEY_PLAN, "{\"点0\":{\"埋点\":\"开\",\"执行\":\"格子\"},"
                + "\"点1\":{\"埋点\":\"关\",\"执行\":\"关闭格子\"},"
                + "\"点2\":{\"埋点\":\"关2\",\"执行\":\"关闭自渲染格子\"}}");
        SPUtils.put("NTV_CD", 0);
        AppHost host = new AppHost().start();
        MainActivity main = host.runUntil(MainActivity.class, 20000);
        host.run(3000);
        // Each close action gets its own round: open the square, check it is on screen, close it,
        // check it is gone, then wait 3000 ms before the next round.
        for (String close : new String[]{"关", "关2"}) {
            XlabHelper.sendGameSpot("开");
            host.run(1000);
            assertNotNull(close, find(main.getWindow().getDecorView(), ATNativeAdView.class));
            XlabHelper.sendGameSpot(close);
            host.run(500);
            assertNull(close, find(main.getWindow().getDecorView(), ATNativeAdView.class));
            host.run(3000);
        }
    }

    private static List<String> logs() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("xlab")) {
            out.add(item.msg);
        }
        return out;
    }

    private static List<String> executed() {
        List<String> out = new ArrayList<>();
        for (String msg : logs()) {
            if (msg.startsWith("SpotMean.执行 ")) {
                out.add(msg.substring("SpotMean.执行 ".length()));
            }
        }
        return out;
    }

    /**
     * The event name is the text between "onEventV3 event=" and the first comma, so each event
     * line is taken to have a comma after the name.
     */
    private static List<String> events() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
            if (item.msg.startsWith("onEventV3 event=")) {
                out.add(item.msg.substring("onEventV3 event=".length(), item.msg.indexOf(',')));
            }
        }
        return out;
    }

    /**
     * Depth-first; returns the first view of the type in tree order, or null when none is there.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
