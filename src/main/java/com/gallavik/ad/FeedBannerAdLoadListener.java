/*
 * Chains a load into a show. Each load outcome is forwarded to the wrapped listener when it is
 * present, and a successful load then calls showAd with the activity, parent and show listener
 * stored at construction.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.ViewGroup;

class FeedBannerAdLoadListener implements AdLoadListener {
    final FeedBannerAd feedBannerAd;
    final AdLoadListener adLoadListener;
    final Activity activity;
    final ViewGroup parent;
    final AdShowListener adShowListener;

    FeedBannerAdLoadListener(FeedBannerAd feedBannerAd, AdLoadListener adLoadListener,
                             Activity activity, ViewGroup parent, AdShowListener adShowListener) {
        this.feedBannerAd = feedBannerAd;
        this.adLoadListener = adLoadListener;
        this.activity = activity;
        this.parent = parent;
        this.adShowListener = adShowListener;
    }

    @Override
    public void onLoaded() {
        if (adLoadListener != null) {
            adLoadListener.onLoaded();
        }
        // Runs after the outer onLoaded and uses the short overload, so the paras become
        // "_default_".
        feedBannerAd.showAd(activity, parent, adShowListener);
    }

    @Override
    public void onError(String errorMsg) {
        if (adLoadListener != null) {
            adLoadListener.onError(errorMsg);
        }
    }

    @Override
    public void onTimeout() {
        if (adLoadListener != null) {
            adLoadListener.onTimeout();
        }
    }
}
