/*
 * Load listener for the half-screen interstitial. Each outcome clears HalfInterConfig's loading
 * flag and logs an analytics event. On success it also marks the ad loaded and, if requested,
 * calls showAd.
 */
package com.gallavik.ad;

import com.gallavik.XlabHelper;
import com.gallavik.backstage.jsondata.HalfInterConfig;
import com.gallavik.utils.LogUtils;

class HalfInterstitialLoadListener implements AdLoadListener {
    final boolean needShow;

    HalfInterstitialLoadListener(boolean needShow){
        this.needShow = needShow;
    }

    @Override
    public void onLoaded() {

        LogUtils.d("HalfInterAdHelper.load.success");
        HalfInterConfig.setIsLoading(false);
        HalfInterstitialAdHelper.isLoaded.set(true);
        // Either this load's own needShow or a show request recorded in mNeedShow during the load
        // triggers the show. mNeedShow is cleared first, and showAd(false) re-runs every gate, so
        // the show can still be refused.
        if(HalfInterstitialAdHelper.mNeedShow || needShow){
            HalfInterstitialAdHelper.mNeedShow = false;
            XlabHelper.onEventCustom("AD_HALFSCREEN_07_LOAD_SUCCESS", "AD_PARA_MSG", "show");
            HalfInterstitialAdHelper.showAd(false);
        }else {
            XlabHelper.onEventCustom("AD_HALFSCREEN_07_LOAD_SUCCESS", "AD_PARA_MSG", "load");
        }
    }

    @Override
    public void onError(String e) {
        LogUtils.d("HalfInterAdHelper.load.error.e=" + e);
        HalfInterConfig.setIsLoading(false);
        XlabHelper.onEventCustom("AD_HALFSCREEN_08_LOAD_FAIL", "AD_PARA_MSG", e);
    }

    @Override
    public void onTimeout() {
        LogUtils.d("HalfInterAdHelper.load.timeout");
        HalfInterConfig.setIsLoading(false);
        XlabHelper.onEventCustom("AD_HALFSCREEN_08_LOAD_FAIL", "AD_PARA_MSG", "timeout");
    }
}
