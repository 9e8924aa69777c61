/*
 * Clears FeedInterstitialAdHelper's load guard on every outcome and marks the ad loaded only on
 * success. Failures are not retried, so the next attempt comes from a later loadAd or showAd call.
 */
package com.gallavik.ad;

import com.gallavik.utils.LogUtils;

class FeedInterstitialLoadListener implements AdLoadListener {

    @Override
    public void onLoaded() {
        LogUtils.d("FeedInterstitialAdHelper.load.success");
        FeedInterstitialAdHelper.mAdLoading.set(false);
        FeedInterstitialAdHelper.isLoaded.set(true);
    }

    @Override
    public void onError(final String e) {
        LogUtils.e("FeedInterstitialAdHelper.load.error.e="+e);
        FeedInterstitialAdHelper.mAdLoading.set(false);
    }

    @Override
    public void onTimeout() {
        LogUtils.e("FeedInterstitialAdHelper.load.timeout");
        FeedInterstitialAdHelper.mAdLoading.set(false);
    }
}
