/*
 * Receives the outcome of one feed banner load started by FeedAdHelper4.loadAd and keeps that
 * request's parameters. On success it marks the ad loaded, resets the retry count and calls showAd
 * if this request or the latest load asked to show. Errors and timeouts pass the stored parameters
 * to tryLoadAgain.
 */
package com.gallavik.ad;

import com.gallavik.XlabHelper;
import com.gallavik.backstage.jsondata.FeedBannerConfig;
import com.gallavik.backstage.uploadPlatform;
import com.gallavik.utils.LogUtils;

import org.json.JSONObject;

class FeedLoadListener implements AdLoadListener {

    final boolean needShow;
    final JSONObject jsonObject;
    final int gravity;
    final int horizontalMargin;
    final int verticalMargin;
    final int type;
    final String paras;

    FeedLoadListener(boolean needShow, JSONObject jsonObject, int gravity, int horizontalMargin, int verticalMargin,
                     int type, String paras) {
        this.needShow = needShow;
        this.jsonObject = jsonObject;
        this.gravity = gravity;
        this.horizontalMargin = horizontalMargin;
        this.verticalMargin = verticalMargin;
        this.type = type;
        this.paras = paras;
    }

    @Override
    public void onLoaded() {
        LogUtils.d("FeedBannerAdHelper.load.success");
        FeedBannerConfig.setIsLoading(false);
        FeedAdHelper4.isLoaded.set(true);
        FeedAdHelper4.tryLoadNum = 0;
        XlabHelper.onEventCustom("AD_FEED_BANNER_07_LOAD_SUCCESS");
        // Position, type and paras come from FeedAdHelper4's latest showAd fields; only the JSON
        // comes from this listener. mNeedShow is cleared so the pending show request is served
        // once.
        if (FeedAdHelper4.mNeedShow || needShow) {
            LogUtils.d("FeedBannerAdHelper.load.success,show");
            FeedAdHelper4.mNeedShow = false;
            XlabHelper.onEventCustom("AD_FEED_BANNER_07_LOAD_SUCCESS", "AD_PARA_MSG", "show");
            FeedAdHelper4.showAd(jsonObject, FeedAdHelper4.mGravity, FeedAdHelper4.mHorizontalMargin,
                    FeedAdHelper4.mVerticalMargin, FeedAdHelper4.mType, FeedAdHelper4.mParas, FeedAdHelper4.mIsTry);
        } else {
            LogUtils.d("FeedBannerAdHelper.load.success,load");
            XlabHelper.onEventCustom("AD_FEED_BANNER_07_LOAD_SUCCESS", "AD_PARA_MSG", "load");
        }
    }

    @Override
    public void onError(String error) {
        LogUtils.e("FeedBannerAdHelper.load.error.e=" + error);
        FeedBannerConfig.setIsLoading(false);
        uploadPlatform.uploadAdData("FeedBanner", "Load error", error);
        XlabHelper.onEventCustom("AD_FEED_BANNER_08_LOAD_FAIL", "AD_PARA_MSG", error);
        // Passes useLastId true, so tryLoadAgain posts the retry with useLastId false.
        FeedAdHelper4.tryLoadAgain(needShow, true, gravity, horizontalMargin, verticalMargin, type, paras);
    }

    @Override
    public void onTimeout() {
        LogUtils.e("FeedBannerAdHelper.load.timeout");
        // Unlike errors, timeouts are not uploaded, but they retry the same way.
        FeedBannerConfig.setIsLoading(false);
        XlabHelper.onEventCustom("AD_FEED_BANNER_08_LOAD_FAIL", "AD_PARA_MSG", "timeout");
        FeedAdHelper4.tryLoadAgain(needShow, true, gravity, horizontalMargin, verticalMargin, type, paras);
    }
}
