// Stand-in for the AnyThink (TopOn) ad SDK: a plain local placeholder ad, no network.
package com.anythink.core.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

/** 占位广告共用的部分：加载检查、主线程回调、纯色广告视图 */
public final class PlaceholderAd {
    public static final String TAG = "anythink";
    /** 加载耗时（模拟） */
    public static final long LOAD_DELAY_MS = 100;
    public static final String CLOSE_DESC = "anythink_close";

    private PlaceholderAd() {
    }

    /** null: 可以加载；否则为失败原因 */
    public static AdError checkLoad(String placementId) {
        // Loading fails only when init is missing or the placement id is empty, unlike the real
        // SDK, which can also fail on network errors or when no ad is filled.
        if (!ATSDK.isInited()) {
            return new AdError("2001", "SDK not initialized, call ATSDK.init first");
        }
        if (placementId == null || placementId.isEmpty()) {
            return new AdError("2002", "placement id is empty");
        }
        return null;
    }

    public static void post(Runnable r, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** 纯色块 + 白字 + 右上角关闭按钮；body 为广告本身（点击即点击广告） */
    public static FrameLayout makeView(Context context, String word, int colour,
                                       View.OnClickListener onClick, View.OnClickListener onClose) {
        FrameLayout root = new FrameLayout(context);
        TextView body = new TextView(context);
        body.setText(word);
        body.setTextColor(Color.WHITE);
        body.setGravity(Gravity.CENTER);
        body.setBackgroundColor(colour);
        if (onClick != null) {
            body.setOnClickListener(onClick);
        }
        root.addView(body, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (onClose != null) {
            root.addView(makeCloseView(context, "X", onClose), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        return root;
    }

    public static TextView makeCloseView(Context context, String text, View.OnClickListener onClose) {
        TextView close = new TextView(context);
        close.setText(text);
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(0x88000000);
        int p = dp(context, 8);
        close.setPadding(p, p / 2, p, p / 2);
        close.setContentDescription(CLOSE_DESC);
        close.setOnClickListener(onClose);
        return close;
    }

    /** 盖在整个 activity 上（全屏类广告） */
    public static boolean cover(Activity activity, View adView) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            content = (ViewGroup) activity.getWindow().getDecorView();
        }
        content.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return true;
    }

    public static void remove(View adView) {
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }
}
