/*
 * Common contract for the ad format implementations. An ad is either loaded with a placement id
 * and load listener and shown later, or loaded and shown in one call. isLoaded tells whether a
 * show can proceed. Listeners can be rebound per activity, and destroy releases the ad.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * 广告统一接口，BannerAd / SplashAd / FeedAd / FeedBannerAd / FullscreenVideoAd / NativeAd /
 * RewardVideoAd 实现
 */
public interface Ad {
    void loadAd(Activity activity, ViewGroup parent, String adId, AdLoadListener listener);

    void loadAndShowAd(Activity activity, String adId, ViewGroup parent, AdLoadListener loadListener, AdShowListener showListener);

    void showAd(Activity activity, ViewGroup parent, AdShowListener listener);

    void showAd(Activity activity, ViewGroup parent, String adId, AdShowListener listener);

    boolean isLoaded();

    void bindLoadListener(Activity activity, AdLoadListener listener);

    void bindShowListener(Activity activity, AdShowListener listener);

    void bindDislikeListener(Activity activity, AdShowListener listener);

    void destroy();
}
