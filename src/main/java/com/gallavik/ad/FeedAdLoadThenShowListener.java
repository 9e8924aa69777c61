/*
 * FeedAd.loadAndShowAd passes this as its load listener to chain a show onto a load. It forwards
 * each load event to the caller's optional listener and, only on success, calls the three-argument
 * showAd with the activity, container and show listener captured at construction.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.ViewGroup;

class FeedAdLoadThenShowListener implements AdLoadListener {
    FeedAdLoadThenShowListener(FeedAd feedAd, AdLoadListener adLoadListener, Activity activity, ViewGroup viewGroup, AdShowListener adShowListener){
        this.feedAd=feedAd;
        this.adLoadListener=adLoadListener;
        this.activity=activity;
        this.parent=viewGroup;
        this.adShowListener=adShowListener;
    }
    final FeedAd feedAd;
    final AdLoadListener adLoadListener;
    final Activity activity;
    final ViewGroup parent;
    final AdShowListener adShowListener;
    @Override
    public void onLoaded() {
        if (adLoadListener != null) {
            adLoadListener.onLoaded();
        }
        // The caller's onLoaded runs before showAd; a show failure reaches the show listener, not
        // the load listener.
        feedAd.showAd(activity,parent,adShowListener);
    }

    @Override
    public void onError(String msg) {
        if (adLoadListener != null) {
            adLoadListener.onError(msg);
        }
    }

    @Override
    public void onTimeout() {
        if (adLoadListener != null) {
            adLoadListener.onTimeout();
        }
    }
}
