// Stand-in for the AnyThink (TopOn) ad SDK: a plain local placeholder ad, no network.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.common.PlaceholderAd;

/** 开屏：显示在给的容器里（没有容器就盖住 activity），倒计时结束或点跳过后 onAdDismiss */
public class ATSplashAd {
    /** 倒计时秒数 */
    public static final int COUNTDOWN_S = 3;
    private final String placementId;
    private final ATSplashExListener listener;
    private boolean ready;
    private FrameLayout adView;

    public ATSplashAd(Context context, String placementId, ATSplashExListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void loadAd() {
        final AdError error = PlaceholderAd.checkLoad(placementId);
        PlaceholderAd.log("ATSplashAd.loadAd placementId=" + placementId);
        PlaceholderAd.post(() -> {
            if (error != null) {
                if (listener != null) listener.onNoAdError(error);
                return;
            }
            ready = true;
            // isTimeout is always false and onAdLoadTimeout is never called in this stub, whereas
            // the real SDK passes true when the ad arrives only after its load timeout.
            if (listener != null) listener.onAdLoaded(false);
        }, PlaceholderAd.LOAD_DELAY_MS);
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity, ViewGroup container) {
        PlaceholderAd.log("ATSplashAd.show placementId=" + placementId);
        if (!ready || adView != null) {
            PlaceholderAd.log("ATSplashAd.show: no ad ready");
            return;
        }
        final ATAdInfo info = new ATAdInfo(placementId, "splash");
        final FrameLayout view = PlaceholderAd.makeView(activity, "Splash AD", 0xFFBF360C, v -> {
            if (listener != null) listener.onAdClick(info);
        }, null);
        final TextView skip = PlaceholderAd.makeCloseView(activity, "跳过 " + COUNTDOWN_S,
                v -> dismiss(view, info, ATSplashAdExtraInfo.DISMISS_TYPE_SKIP));
        view.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        if (container != null) {
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (!PlaceholderAd.cover(activity, view)) {
            PlaceholderAd.log("ATSplashAd.show: activity is finishing");
            return;
        }
        ready = false;
        adView = view;
        PlaceholderAd.post(() -> {
            if (listener != null) listener.onAdShow(info);
        }, 0);
        for (int i = 1; i <= COUNTDOWN_S; i++) {
            final int left = COUNTDOWN_S - i;
            PlaceholderAd.post(() -> {
                if (left > 0) {
                    skip.setText("跳过 " + left);
                } else {
                    dismiss(view, info, ATSplashAdExtraInfo.DISMISS_TYPE_TIMEOVER);
                }
            }, i * 1000L);
        }
    }

    private void dismiss(FrameLayout view, ATAdInfo info, int type) {
        // 只关闭一次
        if (adView != view) return;
        PlaceholderAd.remove(view);
        adView = null;
        if (listener != null) listener.onAdDismiss(info, new ATSplashAdExtraInfo(type));
    }
}
