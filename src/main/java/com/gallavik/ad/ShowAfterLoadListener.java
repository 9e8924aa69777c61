/*
 * Wraps a load listener for BannerAd.loadAndShowAd and forwards each callback to the caller's
 * listener when one is given. A successful load also shows the ad into the stored container with
 * the stored show listener. The caller's onLoaded runs before the show, so it sees the ad loaded
 * but not yet attached.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.ViewGroup;

class ShowAfterLoadListener implements AdLoadListener {
    final AdShowListener showListener;
    final AdLoadListener loadListener;
    final Activity activity;
    final ViewGroup parent;
    final BannerAd bannerAd;

    ShowAfterLoadListener(BannerAd ad, AdLoadListener loadListener, Activity activity, ViewGroup parent, AdShowListener showListener) {
        this.bannerAd = ad;
        this.loadListener = loadListener;
        this.activity = activity;
        this.parent = parent;
        this.showListener = showListener;
    }

    @Override
    public void onLoaded() {
        if (loadListener != null) {
            loadListener.onLoaded();
        }
        bannerAd.showAd(activity, parent, showListener);
    }

    @Override
    public void onError(String e) {
        if (loadListener != null) {
            loadListener.onError(e);
        }
    }

    @Override
    public void onTimeout() {
        if (loadListener != null) {
            loadListener.onTimeout();
        }
    }
}
