/*
 * Receives the outcome of a BannerAdHelper2 load and keeps the request's show flag, gravity and
 * flags for the follow-up. Each outcome clears mAdLoading first. Success resets the retry count,
 * marks the ad loaded and calls showAd when a show was requested. Errors and timeouts report the
 * failure and hand off to tryLoadAgain.
 */
package com.gallavik.ad;

import com.gallavik.XlabHelper;
import com.gallavik.utils.LogUtils;

class BannerAdHelper2LoadListener implements AdLoadListener {
    final boolean needShow;
    final int gravity;
    final boolean isRefresh;
    final boolean isTry;

    BannerAdHelper2LoadListener(boolean needShow, int gravity, boolean isRefresh, boolean isTry) {
        this.needShow = needShow;
        this.gravity = gravity;
        this.isRefresh = isRefresh;
        this.isTry = isTry;
    }

    @Override
    public void onLoaded() {
        LogUtils.d("BannerAdHelper2load.success");
        BannerAdHelper2.mAdLoading.set(false);
        BannerAdHelper2.tryLoadNum = 0;
        BannerAdHelper2.isLoaded.set(true);
        if (needShow) {
            LogUtils.d("BannerAdHelper2load.needShow is ture");
            BannerAdHelper2.showAd(gravity, isRefresh, isTry);
        }
        XlabHelper.onEventCustom("AD_BANNER_07_LOAD_SUCCESS");
    }

    @Override
    public void onError(String e) {
        LogUtils.e("BannerAdHelper2load.error.e=" + e);
        BannerAdHelper2.mAdLoading.set(false);
        XlabHelper.onEventCustom("AD_BANNER_08_LOAD_FAIL", "AD_PARA_MSG", e);
        // Retries pass isTry true so they start even if another load is in flight.
        BannerAdHelper2.tryLoadAgain(needShow, gravity, isRefresh, true);
    }

    @Override
    public void onTimeout() {
        LogUtils.e("BannerAdHelper2load.timeout");
        BannerAdHelper2.mAdLoading.set(false);
        XlabHelper.onEventCustom("AD_BANNER_08_LOAD_FAIL", "AD_PARA_MSG", "timeout");
        BannerAdHelper2.tryLoadAgain(needShow, gravity, isRefresh, true);
    }
}
