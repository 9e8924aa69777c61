/*
 * Load listener used by loadAndShowAd. It passes each result on to the caller's listener, and
 * after a successful load it shows the ad right away in the stored activity and parent. Timeouts
 * and errors are only passed on, with no show attempt.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.ViewGroup;

class SplashAdLoadListener implements AdLoadListener {
    final SplashAd splashAd;
    final AdLoadListener loadListener;
    final Activity activity;
    final ViewGroup parent;
    final AdShowListener showListener;

    SplashAdLoadListener(SplashAd splashAd, AdLoadListener loadListener, Activity activity, ViewGroup parent, AdShowListener showListener) {
        this.splashAd = splashAd;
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

        // This works because SplashAdExListener sets the loaded flag before it calls onLoaded.
        // Without that, showAd would return without doing anything.
        splashAd.showAd(activity, parent, showListener);
    }

    @Override
    public void onTimeout() {
        if (loadListener != null) {
            loadListener.onTimeout();
        }
    }

    @Override
    public void onError(String e) {
        if (loadListener != null) {
            loadListener.onError(e);
        }
    }
}
