/*
 * Receives load results for FeedDialogAdHelper and holds the arguments of the show request that
 * started the load. Every callback first clears the helper's loading guard so that another load
 * can start. On success it marks the ad loaded and, if asked, calls showAd with the saved
 * arguments. After a first failure or timeout it retries once through the two-argument load, which
 * uses FEED_2; if that retry also fails, HalfInterstitialAdHelper.showAd(false) runs after 10 ms.
 */
package com.gallavik.ad;

import com.gallavik.utils.LogUtils;
import com.gallavik.utils.ThreadUtils;

class FeedDialogLoadListener implements AdLoadListener {

    final boolean needShow;
    /**
     * Gravity, margins, type and paras are used only to call showAd again after a successful load.
     */
    final int gravity;
    final int horizontalMargin;
    final int verticalMargin;
    final int type;
    final String paras;
    final boolean needUseLastId;

    FeedDialogLoadListener(boolean needShow, int gravity, int horizontalMargin, int verticalMargin, int type, String paras, boolean needUseLastId) {
        this.needShow = needShow;
        this.gravity = gravity;
        this.horizontalMargin = horizontalMargin;
        this.verticalMargin = verticalMargin;
        this.type = type;
        this.paras = paras;
        this.needUseLastId = needUseLastId;
    }

    @Override
    public void onLoaded() {
        LogUtils.d("FeedDialogAdHelper.load.success");
        FeedDialogAdHelper.mAdLoading.set(false);
        FeedDialogAdHelper.isLoaded.set(true);
        LogUtils.d("FeedDialogAdHelper.load.needShow is " + needShow);
        if (needShow) {
            FeedDialogAdHelper.showAd(gravity, horizontalMargin, verticalMargin, type, paras);
        }
    }

    @Override
    public void onError(final String e) {
        LogUtils.e("FeedDialogAdHelper.load.error.e=" + e);
        FeedDialogAdHelper.mAdLoading.set(false);
        if (!needUseLastId) {
            LogUtils.e("FeedDialogAdHelper.load.error.use last id");
            // The retry goes through the two-argument load, so if it succeeds and needShow is set,
            // the show runs with gravity -1, type -1 and paras "0", not with the original values.
            FeedDialogAdHelper.loadAd(needShow, true);
        } else {
            ThreadUtils.runOnUiThreadDelayed(() -> {
                HalfInterstitialAdHelper.showAd(false);
            }, 10);
        }

    }

    @Override
    public void onTimeout() {
        LogUtils.e("FeedDialogAdHelper.load.timeout");
        FeedDialogAdHelper.mAdLoading.set(false);
        if (!needUseLastId) {
            LogUtils.e("FeedDialogAdHelper.load.timeout.use last id");
            FeedDialogAdHelper.loadAd(needShow, true);
        } else {
            ThreadUtils.runOnUiThreadDelayed(() -> {
                HalfInterstitialAdHelper.showAd(false);
            }, 10);
        }
    }
}
