/*
 * Load callback that BannerAdHelper creates for each load, carrying that load's arguments. Each
 * callback clears the helper's pending-load flag. Success also resets the retry count, marks the
 * helper loaded and, when needShow is set, calls showAd with the same arguments. Error and timeout
 * report the failure and hand off to tryLoadAgain as a retry.
 */
package com.gallavik.ad;

import com.gallavik.XlabHelper;
import com.gallavik.utils.LogUtils;

import org.json.JSONObject;

class BannerLoadListener implements AdLoadListener {
    final boolean needShow;
    final int gravity;
    final JSONObject jsonData;
    final boolean isTry;

    BannerLoadListener(boolean needShow, int gravity, JSONObject jsonData, boolean isTry) {
        this.needShow = needShow;
        this.gravity = gravity;
        this.jsonData = jsonData;
        this.isTry = isTry;
    }

    @Override
    public void onLoaded() {
        LogUtils.d("BannerAdHelper.load.success");
        BannerAdHelper.mAdLoading.set(false);
        BannerAdHelper.tryLoadNum = 0;
        // Set before showAd so isAdLoaded passes and the show attaches instead of loading again.
        BannerAdHelper.isLoaded.set(true);
        if (this.needShow) {
            LogUtils.d("BannerAdHelper.load.needShow is ture");
            BannerAdHelper.showAd(this.gravity, this.jsonData, this.isTry);
        }

        XlabHelper.onEventCustom("AD_BANNER_07_LOAD_SUCCESS");
    }

    @Override
    public void onError(String e) {
        LogUtils.e("BannerAdHelper.load.error.e=" + e);
        BannerAdHelper.mAdLoading.set(false);
        XlabHelper.onEventCustom("AD_BANNER_08_LOAD_FAIL", "AD_PARA_MSG", e);
        BannerAdHelper.tryLoadAgain(this.needShow, this.gravity, this.jsonData, true);
    }

    @Override
    public void onTimeout() {
        LogUtils.e("BannerAdHelper.load.timeout");
        BannerAdHelper.mAdLoading.set(false);
        XlabHelper.onEventCustom("AD_BANNER_08_LOAD_FAIL", "AD_PARA_MSG", "timeout");
        BannerAdHelper.tryLoadAgain(this.needShow, this.gravity, this.jsonData, true);
    }
}
