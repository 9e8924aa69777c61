/*
 * Receives load results for InterstitialAdHelper. Every outcome clears the shared loading flag. On
 * success it marks the cache loaded and, when this load or a later show request asked for display,
 * replays the stored showAd call.
 */
package com.gallavik.ad;

import com.gallavik.XlabHelper;
import com.gallavik.backstage.jsondata.InterConfig;
import com.gallavik.utils.LogUtils;

class InterstitialLoadListener implements AdLoadListener {
    final boolean needShow;

    InterstitialLoadListener(boolean needShow) {
        this.needShow = needShow;
    }

    @Override
    public void onLoaded() {
        LogUtils.d("InterstitialAdHelper." + "load." + "onLoaded");
        InterConfig.setIsLoading(false);
        InterstitialAdHelper.isLoaded.set(true);
        // needShow belongs to this load, and mNeedShow catches a show request made while it was
        // running. The replay passes through every showAd gate again, using the latest stored
        // arguments.
        if (!InterstitialAdHelper.mNeedShow && !needShow) {
            XlabHelper.onEventCustom("AD_FULLSCREEN_07_LOAD_SUCCESS", "AD_PARA_MSG", "load");
        } else {
            InterstitialAdHelper.mNeedShow = false;
            XlabHelper.onEventCustom("AD_FULLSCREEN_07_LOAD_SUCCESS", "AD_PARA_MSG", "show");
            InterstitialAdHelper.showAd(InterstitialAdHelper.mIsMore, InterstitialAdHelper.mJson, InterstitialAdHelper.mType, InterstitialAdHelper.mEventName, InterstitialAdHelper.mEventValue);
        }
    }

    @Override
    public void onError(String error) {
        LogUtils.d("InterstitialAdHelper." + "load." + "onError，e=" + error);
        InterConfig.setIsLoading(false);
        XlabHelper.onEventCustom("AD_FULLSCREEN_08_LOAD_FAIL", "AD_PARA_MSG", error);
    }

    @Override
    public void onTimeout() {
        LogUtils.d("InterstitialAdHelper." + "load." + "timeout");
        InterConfig.setIsLoading(false);
        XlabHelper.onEventCustom("AD_FULLSCREEN_08_LOAD_FAIL", "AD_PARA_MSG", "timeout");
    }
}
