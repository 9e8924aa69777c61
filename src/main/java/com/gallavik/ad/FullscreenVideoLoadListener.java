/*
 * Load listener that forwards each load result to the optional caller listener. On success it also
 * shows the ad, using the activity, container and show listener captured at construction.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.ViewGroup;

class FullscreenVideoLoadListener implements AdLoadListener {

    final FullscreenVideoAd ad;
    final AdLoadListener adLoadListener;
    final Activity activity;
    final ViewGroup parent;
    final AdShowListener adShowListener;

    FullscreenVideoLoadListener(FullscreenVideoAd ad, AdLoadListener adLoadListener, Activity activity, ViewGroup parent, AdShowListener adShowListener){
        this.ad = ad;
        this.adLoadListener = adLoadListener;
        this.activity = activity;
        this.parent = parent;
        this.adShowListener = adShowListener;
    }

    @Override
    public void onLoaded() {
        if (adLoadListener != null) adLoadListener.onLoaded();
        // The caller's onLoaded runs before the show starts. If the ad has been destroyed in
        // between, showAd finds it unloaded and returns with no callback.
        ad.showAd(activity, parent, adShowListener);
    }

    @Override
    public void onError(String e) {
        if (adLoadListener != null) adLoadListener.onError(e);
    }

    @Override
    public void onTimeout() {
        if (adLoadListener != null) {
            adLoadListener.onTimeout();
        }
    }
}
