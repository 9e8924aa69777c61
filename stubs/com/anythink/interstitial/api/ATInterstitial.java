// Stand-in for the AnyThink (TopOn) ad SDK: a plain local placeholder ad, no network.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.common.PlaceholderAd;


/** 插屏：展示时盖住整个 activity，点关闭按钮关闭 */
public class ATInterstitial {
    private final String placementId;
    private ATInterstitialListener listener;
    private boolean ready;
    private View adView;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        final AdError error = PlaceholderAd.checkLoad(placementId);
        PlaceholderAd.log("ATInterstitial.load placementId=" + placementId);
        // Both outcomes, including a checkLoad failure already known at call time, reach the
        // listener on the main thread after the fixed LOAD_DELAY_MS, while the real SDK's load
        // takes as long as its network request does.
        PlaceholderAd.post(() -> {
            if (error != null) {
                if (listener != null) listener.onInterstitialAdLoadFail(error);
                return;
            }
            ready = true;
            if (listener != null) listener.onInterstitialAdLoaded();
        }, PlaceholderAd.LOAD_DELAY_MS);
    }

    public void show(Activity activity) {
        show(activity, "");
    }

    public void show(Activity activity, String scenario) {
        PlaceholderAd.log("ATInterstitial.show placementId=" + placementId + ",scenario=" + scenario);
        if (!ready || adView != null) {
            PlaceholderAd.log("ATInterstitial.show: no ad ready");
            return;
        }
        final ATAdInfo info = new ATAdInfo(placementId, "interstitial");
        View view = PlaceholderAd.makeView(activity, "Interstitial AD", 0xFF00796B, v -> {
            if (listener != null) listener.onInterstitialAdClicked(info);
        }, v -> close(info));
        if (!PlaceholderAd.cover(activity, view)) {
            PlaceholderAd.log("ATInterstitial.show: activity is finishing");
            return;
        }
        ready = false;
        adView = view;
        PlaceholderAd.post(() -> {
            if (listener != null) listener.onInterstitialAdShow(info);
        }, 0);
    }

    private void close(ATAdInfo info) {
        PlaceholderAd.remove(adView);
        adView = null;
        if (listener != null) listener.onInterstitialAdClose(info);
    }
}
