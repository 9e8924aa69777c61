/*
 * Adapts ATNative load callbacks to AdLoadListener. A success sets the owning NativeAd's load
 * flag, a failure passes on the SDK's full error text, and a null listener is skipped.
 */
package com.gallavik.ad;

import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.gallavik.utils.LogUtils;

class NativeAdNetworkListener implements ATNativeNetworkListener {
    final NativeAd nativeAd;
    final AdLoadListener adLoadListener;

    NativeAdNetworkListener(NativeAd nativeAd, AdLoadListener adLoadListener) {
        this.nativeAd = nativeAd;
        this.adLoadListener = adLoadListener;
    }

    @Override
    public void onNativeAdLoaded() {
        LogUtils.d("NativeAd." + "onNativeAdLoaded");
        // Set before notifying, so a load-then-show listener's showAd already sees isLoaded() as
        // true.
        nativeAd.isLoaded.set(true);
        if (adLoadListener != null) {
            adLoadListener.onLoaded();
        }
    }

    @Override
    public void onNativeAdLoadFail(AdError adError) {
        LogUtils.e("NativeAd." + "onNativeAdLoadFail,code="
                + adError.getCode() + "msg=" + adError.getDesc());
        if (adLoadListener != null) {
            adLoadListener.onError(adError.getFullErrorInfo());
        }
    }
}
