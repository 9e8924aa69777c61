package com.gallavik.ad;

import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashExListener;
import com.gallavik.utils.LogUtils;

/**
 * Forwards SDK splash events to two places: load results go to the listener given at creation, and
 * show and dismiss events go to whatever show listener the SplashAd holds when the event fires. It
 * also keeps SplashAd's isLoaded flag up to date. Deeplink, download-confirm and click events are
 * only logged.
 */
class SplashAdExListener implements ATSplashExListener {
    private static final String TAG = "SplashAd.";
    final SplashAd splashAd;
    final AdLoadListener loadListener;

    SplashAdExListener(SplashAd splashAd, AdLoadListener loadListener) {
        this.splashAd = splashAd;
        this.loadListener = loadListener;
    }

    @Override
    public void onDeeplinkCallback(ATAdInfo atAdInfo, boolean isSuccess) {
        LogUtils.d(TAG + "onDeeplinkCallback");
    }

    @Override
    public void onDownloadConfirm(Context context, ATAdInfo atAdInfo, ATNetworkConfirmInfo networkConfirmInfo) {
        LogUtils.d(TAG + "onDownloadConfirm");
    }

    @Override
    public void onAdLoaded(boolean isTimeout) {
        LogUtils.d(TAG + "onAdLoaded," + isTimeout);

        // The ad is marked as loaded even when isTimeout is true, so a load that finishes late can
        // still be shown.
        splashAd.isLoaded.set(true);
        if (loadListener != null) {
            loadListener.onLoaded();
        }
    }

    @Override
    public void onAdLoadTimeout() {
        LogUtils.d(TAG + "onAdLoadTimeout");
        if (loadListener != null) {
            loadListener.onTimeout();
        }
    }

    @Override
    public void onNoAdError(AdError adError) {
        LogUtils.e(TAG + "onNoAdError: " + adError.getFullErrorInfo());

        if (loadListener != null) {
            // A null loadListener is allowed. The error is then only logged.
            loadListener.onError(adError.getFullErrorInfo());
        }
    }

    @Override
    public void onAdShow(ATAdInfo atAdInfo) {
        LogUtils.d(TAG + "onAdShow");

        // Cleared on show, so one loaded ad cannot be shown twice.
        splashAd.isLoaded.set(false);
        if (splashAd.mAdShowListener != null) {
            splashAd.mAdShowListener.onShown();
        }
    }

    @Override
    public void onAdClick(ATAdInfo atAdInfo) {
        LogUtils.d(TAG + "onAdClick");
    }

    @Override
    public void onAdDismiss(ATAdInfo atAdInfo, ATSplashAdExtraInfo atSplashAdExtraInfo) {
        LogUtils.d(TAG + "onAdDismiss");

        // The SplashAd is destroyed before onClose, so by the time the listener runs the parent
        // has been emptied and isLoaded() is false.
        splashAd.destroy();
        if (splashAd.mAdShowListener != null) {
            splashAd.mAdShowListener.onClose();
        }
    }
}
