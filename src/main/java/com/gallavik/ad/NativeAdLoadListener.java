/*
 * Carries one load request's show parameters to its load callbacks. On success it clears the
 * loading flag, sets isLoaded and, when needShow is true, calls showAd. On error or timeout it
 * clears the loading flag, reports the failure and hands the same parameters to tryLoadAgain.
 */
package com.gallavik.ad;

import com.gallavik.XlabHelper;
import com.gallavik.backstage.jsondata.NativeConfig;
import com.gallavik.utils.LogUtils;

class NativeAdLoadListener implements AdLoadListener {
    final boolean needShow;
    final int gravity;
    final int horizontalMargin;
    final int verticalMargin;
    final int type;

    NativeAdLoadListener(boolean needShow, int gravity, int horizontalMargin, int verticalMargin, int type) {
        this.needShow = needShow;
        this.gravity = gravity;
        this.horizontalMargin = horizontalMargin;
        this.verticalMargin = verticalMargin;
        this.type = type;
    }

    @Override
    public void onLoaded() {
        LogUtils.d("NativeAdHelper.load.success");

        // Clearing the flag on every outcome lets the next loadAd proceed without waiting for the
        // loadingTime stale check.
        NativeConfig.setIsLoading(false);
        NativeAdHelper.isLoaded.set(true);
        XlabHelper.onEventCustom("AD_NATIVE_07_LOAD_SUCCESS");
        if (needShow) {
            // showAd re-runs all its gates, so the ad may still be refused; isLoaded stays true
            // for a later call.
            NativeAdHelper.showAd(gravity, horizontalMargin, verticalMargin, type);
        }
    }

    @Override
    public void onError(String msg) {
        LogUtils.e("NativeAdHelper.load.error.e=" + msg);

        NativeConfig.setIsLoading(false);
        XlabHelper.onEventCustom("AD_NATIVE_08_LOAD_FAIL", "AD_PARA_MSG", msg);

        NativeAdHelper.tryLoadAgain(needShow, gravity, horizontalMargin, verticalMargin, type);
    }

    @Override
    public void onTimeout() {
        LogUtils.d("NativeAdHelper.load.timeout");

        NativeConfig.setIsLoading(false);
        XlabHelper.onEventCustom("AD_NATIVE_08_LOAD_FAIL", "AD_PARA_MSG", "timeout");

        NativeAdHelper.tryLoadAgain(needShow, gravity, horizontalMargin, verticalMargin, type);
    }
}
