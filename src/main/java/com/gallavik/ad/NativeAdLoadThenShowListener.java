/*
 * Chains a load into a show. It forwards every load result to the caller's listener when one is
 * given, and on success calls NativeAd.showAd with the activity, parent and show listener captured
 * when it was constructed.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.ViewGroup;

class NativeAdLoadThenShowListener implements AdLoadListener {
    /**
     * The fields are fixed at construction, so the show uses the activity and parent passed to
     * loadAndShowAd even if the screen changed during the load.
     */
    final NativeAd nativeAd;
    final AdLoadListener adLoadListener;
    final Activity activity;
    final ViewGroup parent;
    final AdShowListener adShowListener;

    NativeAdLoadThenShowListener(NativeAd nativeAd, AdLoadListener adLoadListener, Activity activity, ViewGroup parent, AdShowListener adShowListener) {
        this.nativeAd = nativeAd;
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
        // This runs even when adLoadListener is null. Load errors and timeouts only go back to the
        // caller.
        nativeAd.showAd(activity, parent, adShowListener);
    }

    @Override
    public void onError(String error) {
        if (adLoadListener != null) {
            adLoadListener.onError(error);
        }
    }

    @Override
    public void onTimeout() {
        if (adLoadListener != null) {
            adLoadListener.onTimeout();
        }
    }
}
