package com.gallavik.ad;

import com.gallavik.utils.LogUtils;

class FeedSplashLoadListener implements AdLoadListener {

    @Override
    public void onLoaded() {
        LogUtils.d("FeedSplashAdHelper.load.success");
        // Clears the in-flight flag so another load may start. The loaded flag is what
        // isAdLoaded() checks.
        FeedSplashAdHelper.mAdLoading.set(false);
        FeedSplashAdHelper.isLoaded.set(true);
    }

    @Override
    public void onError(String e) {
        LogUtils.e("FeedSplashAdHelper.load.error.e=" + e);
        FeedSplashAdHelper.mAdLoading.set(false);
    }

    @Override
    public void onTimeout() {
        LogUtils.e("FeedSplashAdHelper.load.timeout");
        // A timeout clears mAdLoading as an error does, and sends the user on to the game.
        FeedSplashAdHelper.mAdLoading.set(false);
        FeedSplashAdHelper.gotoActivity(false);
    }
}
