/*
 * Carries one load request's show parameters and reports the result back into FeedAdHelper3's
 * shared static state. A success clears the loading flag, marks the ad loaded, resets the retry
 * count and shows the ad if asked. An error or timeout clears the loading flag and passes the same
 * parameters to tryLoadAgain.
 */
package com.gallavik.ad;

import com.gallavik.XlabHelper;
import com.gallavik.utils.LogUtils;

class FeedAdLoadListener implements AdLoadListener {

   FeedAdLoadListener(boolean needShow, int gravity, int horizontalMargin, int verticalMargin, int type, String paras, boolean isRetry) {
       this.needShow = needShow;
       this.gravity = gravity;
       this.horizontalMargin = horizontalMargin;
       this.verticalMargin = verticalMargin;
       this.type = type;
       this.paras = paras;
       this.isRetry = isRetry;
   }

   final boolean needShow;
   final int gravity;
   final int horizontalMargin;
   final int verticalMargin;
   final int type;
   final String paras;
   final boolean isRetry;

   @Override
   public void onLoaded() {
       // FeedAd Loaded
       LogUtils.d("FeedAdHelper3." + "load.success");
       // Cleared first so that showAd, or any later load, can start a new load.
       FeedAdHelper3.mAdLoading.set(false);
       FeedAdHelper3.isLoaded.set(true);
       FeedAdHelper3.tryLoadNum = 0;
       XlabHelper.onEventCustom("AD_FEED_SQUARE_07_LOAD_SUCCESS");
       if (needShow){
           LogUtils.d("FeedAdHelper3." + "load.needShow is " + needShow);
           // isRetry is passed through so that showAd keeps its load count instead of resetting
           // it.
           FeedAdHelper3.showAd(gravity, horizontalMargin, verticalMargin, type, paras, isRetry);
       }
   }

   @Override
   public void onError(String e) {
       // FeedAd Error
       LogUtils.e("FeedAdHelper3." + "load.error.e=" + e);
       FeedAdHelper3.mAdLoading.set(false);
       XlabHelper.onEventCustom("AD_FEED_SQUARE_08_LOAD_FAIL", "AD_PARA_MSG", e);

       // needShowError is always true here, so a retry runs with false.
       FeedAdHelper3.tryLoadAgain(needShow, true, gravity, horizontalMargin, verticalMargin, type, paras);

   }

   @Override
   public void onTimeout() {
       // FeedAd Timeout
       LogUtils.e("FeedAdHelper3." + "load.timeout");
       // As onError does, a timeout clears mAdLoading, so the retry and later loads run.
       FeedAdHelper3.mAdLoading.set(false);
       XlabHelper.onEventCustom("AD_FEED_SQUARE_08_LOAD_FAIL", "AD_PARA_MSG", "timeout");

       FeedAdHelper3.tryLoadAgain(needShow, true, gravity, horizontalMargin, verticalMargin, type, paras);

   }
}
