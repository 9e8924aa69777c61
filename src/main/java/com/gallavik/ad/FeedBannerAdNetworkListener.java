/*
 * Turns AnyThink native load callbacks into AdLoadListener calls for one FeedBannerAd. On a load
 * it marks the ad loaded and swaps in the SDK's new native ad; on a failure it passes the SDK
 * error text on.
 */
package com.gallavik.ad;

import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.gallavik.utils.LogUtils;

class FeedBannerAdNetworkListener implements ATNativeNetworkListener {
    final FeedBannerAd feedBannerAd;
    final AdLoadListener adLoadListener;

    FeedBannerAdNetworkListener(FeedBannerAd feedBannerAd, AdLoadListener adLoadListener) {
        this.feedBannerAd = feedBannerAd;
        this.adLoadListener = adLoadListener;
    }

    @Override
    public void onNativeAdLoaded() {
        LogUtils.d("FeedBannerAd.onNativeAdLoaded");
        // Set before the atNatives check, so the flag is true even when the error branch below
        // runs.
        feedBannerAd.isLoaded.set(true);
        boolean isAtNativesNull = feedBannerAd.atNatives == null;
        if (feedBannerAd.mNativeAd != null) {
            // Destroys the previous ad first, so the instance holds one native ad at a time.
            feedBannerAd.mNativeAd.destory();
        }
        feedBannerAd.mNativeAd = isAtNativesNull ? null : feedBannerAd.atNatives.getNativeAd();
        if (isAtNativesNull) {
            if (adLoadListener != null) {
                adLoadListener.onError("atNatives is null");
            }
        } else {
            if (adLoadListener != null) {
                adLoadListener.onLoaded();
            }
        }
    }

    @Override
    public void onNativeAdLoadFail(AdError adError) {
        // A failure leaves isLoaded and mNativeAd unchanged.
        LogUtils.d("FeedBannerAd.onNativeAdLoadFail:" + adError.getFullErrorInfo());
        if (adLoadListener != null) {
            adLoadListener.onError(adError.getFullErrorInfo());
        }
    }

}
