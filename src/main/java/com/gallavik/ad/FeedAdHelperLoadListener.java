/*
 * Receives the outcome of one FeedAdHelper load and keeps the show parameters of the call that
 * started it, paras included. Success clears FeedAdHelper's loading flag, marks the ad loaded,
 * resets the retry count and, when needShow was set, calls showAd with the same parameters and
 * isTry; an error or a timeout clears the loading flag and passes needShow and needUseLastId to
 * tryLoadAgain.
 */
package com.gallavik.ad;

import com.gallavik.XlabHelper;
import com.gallavik.utils.LogUtils;

class FeedAdHelperLoadListener implements AdLoadListener {
    final boolean needShow;
    final int gravity;
    final int horizontalMargin;
    final int verticalMargin;
    final int type;
    final String paras;
    final boolean isTry;
    final boolean needUseLastId;

    FeedAdHelperLoadListener(boolean needShow, int gravity, int horizontalMargin, int verticalMargin, int type, String paras, boolean isTry, boolean needUseLastId) {
        this.needShow = needShow;
        this.gravity = gravity;
        this.horizontalMargin = horizontalMargin;
        this.verticalMargin = verticalMargin;
        this.type = type;
        this.paras = paras;
        this.isTry = isTry;
        this.needUseLastId = needUseLastId;
    }

    @Override
    public void onLoaded() {
        LogUtils.d("FeedAdHelper.load.success");
        // Cleared before showAd runs, so a show that still finds nothing loaded can start another
        // load instead of returning at compareAndSet.
        FeedAdHelper.mAdLoading.set(false);
        FeedAdHelper.isLoaded.set(true);
        FeedAdHelper.tryLoadNum = 0;

        XlabHelper.onEventCustom("AD_FEED_LOAD_SUCCESS");

        if (needShow) {
            LogUtils.d("FeedAdHelper.load.needShow is " + needShow);
            FeedAdHelper.showAd(gravity, horizontalMargin, verticalMargin, type, paras, isTry);
        }
    }

    @Override
    public void onError(String error) {
        LogUtils.e("FeedAdHelper.load.error.e=" + error);
        FeedAdHelper.mAdLoading.set(false);
        XlabHelper.onEventCustom("AD_FEED_LOAD_FAIL", "AD_PARA_MSG", error);

        // needUseLastId tells tryLoadAgain which id just failed, and so whether to retry with
        // FEED_2 or hand over to the half interstitial.
        FeedAdHelper.tryLoadAgain(FeedAdHelper.isNeedTryLoadAgain, needShow, needUseLastId);
    }

    @Override
    public void onTimeout() {
        LogUtils.e("FeedAdHelper.load.timeout");
        FeedAdHelper.mAdLoading.set(false);
        XlabHelper.onEventCustom("AD_FEED_LOAD_FAIL", "AD_PARA_MSG", "timeout");

        FeedAdHelper.tryLoadAgain(FeedAdHelper.isNeedTryLoadAgain, needShow, needUseLastId);
    }
}
