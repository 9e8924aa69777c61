/*
 * Receives the outcome of one FeedAdHelper2 load and keeps the show parameters of the call that
 * started it. Success clears FeedAdHelper2's loading flag, marks the ad loaded, resets the retry
 * count and, when needShow was set, calls showAd with the same parameters and isTry; an error or a
 * timeout clears the loading flag and passes needShow and needUseLastId to tryLoadAgain.
 */
package com.gallavik.ad;

import com.gallavik.XlabHelper;
import com.gallavik.utils.LogUtils;

class FeedAdHelper2LoadListener implements AdLoadListener {
    final boolean needShow;
    final int gravity;
    final int horizontalMargin;
    final int verticalMargin;
    final int type;
    final boolean isTry;
    final boolean needUseLastId;

    FeedAdHelper2LoadListener(boolean needShow, int gravity, int horizontalMargin, int verticalMargin, int type, boolean isTry, boolean needUseLastId) {
        this.needShow = needShow;
        this.gravity = gravity;
        this.horizontalMargin = horizontalMargin;
        this.verticalMargin = verticalMargin;
        this.type = type;
        this.isTry = isTry;
        this.needUseLastId = needUseLastId;
    }

    @Override
    public void onLoaded() {
        LogUtils.d("FeedAdHelper2.load.success");
        // Cleared before showAd runs, so a show that still finds nothing loaded can start another
        // load instead of returning at compareAndSet.
        FeedAdHelper2.mAdLoading.set(false);
        FeedAdHelper2.isLoaded.set(true);
        FeedAdHelper2.tryLoadNum = 0;

        XlabHelper.onEventCustom("AD_FEED2_LOAD_SUCCESS");

        if (needShow) {
            LogUtils.d("FeedAdHelper2.load.needShow is " + needShow);
            FeedAdHelper2.showAd(gravity, horizontalMargin, verticalMargin, type, isTry);
        }
    }

    @Override
    public void onError(String error) {
        LogUtils.e("FeedAdHelper2.load.error.e=" + error);
        FeedAdHelper2.mAdLoading.set(false);
        XlabHelper.onEventCustom("AD_FEED2_LOAD_FAIL", "AD_PARA_MSG", error);

        // needUseLastId tells tryLoadAgain which id just failed, and so whether to retry with
        // FEED_1 or hand over to the half interstitial.
        FeedAdHelper2.tryLoadAgain(FeedAdHelper2.isNeedTryLoadAgain, needShow, needUseLastId);
    }

    @Override
    public void onTimeout() {
        LogUtils.e("FeedAdHelper2.load.timeout");
        FeedAdHelper2.mAdLoading.set(false);
        XlabHelper.onEventCustom("AD_FEED2_LOAD_FAIL", "AD_PARA_MSG", "timeout");

        FeedAdHelper2.tryLoadAgain(FeedAdHelper2.isNeedTryLoadAgain, needShow, needUseLastId);
    }
}
