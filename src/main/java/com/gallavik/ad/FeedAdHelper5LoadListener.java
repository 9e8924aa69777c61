/*
 * Receives the result of one FeedAd load that FeedAdHelper5.loadAd started, together with that
 * request's show parameters. Each callback clears the shared loading flag. Success marks the ad
 * loaded, resets the retry count and shows it if requested, and errors and timeouts are reported
 * and passed to tryLoadAgain with isFailLoadAgain true.
 */
package com.gallavik.ad;

import com.gallavik.XlabHelper;
import com.gallavik.backstage.jsondata.FeedNativeConfig;
import com.gallavik.backstage.uploadPlatform;
import com.gallavik.utils.LogUtils;

class FeedAdHelper5LoadListener implements AdLoadListener {
    private static final String TAG = "FeedNativeAdHelper.";
    private static final String UploadEvent = "FeedNative";

    /**
     * Fixed at construction, so a show after loading uses the parameters of the request that
     * started it.
     */
    final boolean needShow;
    final int gravity;
    final int horizontalMargin;
    final int verticalMargin;
    final int type;
    final String paras;
    final boolean isTry;

    FeedAdHelper5LoadListener(boolean needShow, int gravity, int horizontalMargin, int verticalMargin, int type, String paras, boolean isTry) {
        this.needShow = needShow;
        this.gravity = gravity;
        this.horizontalMargin = horizontalMargin;
        this.verticalMargin = verticalMargin;
        this.type = type;
        this.paras = paras;
        this.isTry = isTry;
    }

    @Override
    public void onLoaded() {
        LogUtils.d(TAG + "load.success");
        FeedNativeConfig.setIsLoading(false);
        FeedAdHelper5.isLoaded.set(true);
        FeedAdHelper5.tryLoadNum = 0;
        XlabHelper.onEventCustom("AD_FEED_NATIVE_07_LOAD_SUCCESS");
        if (needShow) {
            LogUtils.d(TAG + "load.needShow is " + needShow);
            // isTry is passed on, so a load started by a retry keeps showAd's reload count.
            FeedAdHelper5.showAd(gravity, horizontalMargin, verticalMargin, type, paras, isTry);
        }
    }

    @Override
    public void onError(String e) {
        LogUtils.e(TAG + "load.error.e=" + e);
        FeedNativeConfig.setIsLoading(false);
        uploadPlatform.uploadAdData(UploadEvent, "Load error", e);
        XlabHelper.onEventCustom("AD_FEED_NATIVE_08_LOAD_FAIL", "AD_PARA_MSG", e);

        FeedAdHelper5.tryLoadAgain(needShow,true,gravity,horizontalMargin,verticalMargin,type,paras);
    }

    @Override
    public void onTimeout() {
        LogUtils.e(TAG + "load.timeout");
        FeedNativeConfig.setIsLoading(false);
        XlabHelper.onEventCustom("AD_FEED_NATIVE_08_LOAD_FAIL", "AD_PARA_MSG", "timeout");

        FeedAdHelper5.tryLoadAgain(needShow,true,gravity,horizontalMargin,verticalMargin,type,paras);
    }
}
