/*
 * Receives the SDK's load result for one FeedAd request. On success it marks the FeedAd loaded,
 * destroys any NativeAd it already held, and stores the new one before telling the caller. On
 * failure it passes the SDK's full error text to the caller's optional listener.
 */
package com.gallavik.ad;

import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.gallavik.utils.LogUtils;

class FeedAdNetworkListener implements ATNativeNetworkListener {
    FeedAdNetworkListener(FeedAd feedAd, AdLoadListener adLoadListener){
        this.feedAd=feedAd;
        this.adLoadListener=adLoadListener;
    }
    final FeedAd feedAd;
    final AdLoadListener adLoadListener;


    @Override
    public void onNativeAdLoaded() {
        LogUtils.d("FeedAd.onNativeAdLoaded");
        // The flag is set before the null check, so it stays true even when onError is reported
        // below.
        feedAd.isLoaded.set(true);
        boolean hasError=false;
        if (null == feedAd.atNatives) {
            hasError=true;
        }
        if (null != feedAd.mNativeAd) {//Load the latest ad and destroy the old ad resources
            feedAd.mNativeAd.destory();
        }
        if (!hasError) {
            // Reads from whichever ATNative the FeedAd holds at callback time, which is the
            // requesting one unless load or bindLoadListener replaced it meanwhile.
            feedAd.mNativeAd = feedAd.atNatives.getNativeAd();
        }
        if (hasError){
            if (adLoadListener != null) {
                adLoadListener.onError("atNatives is null");
            }
            return;
        }
        if (adLoadListener != null) {
            adLoadListener.onLoaded();
        }
    }

    @Override
    public void onNativeAdLoadFail(AdError adError) {
        LogUtils.d("FeedAd.onNativeAdLoadFail:"+adError.getFullErrorInfo());
        if (adLoadListener != null) {
            adLoadListener.onError(adError.getFullErrorInfo());
        }
    }
}
