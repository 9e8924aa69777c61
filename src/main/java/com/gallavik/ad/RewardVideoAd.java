/*
 * Wraps one rewarded-video ad object from the ad SDK behind the Ad interface. loadAd creates a new
 * ad object, binds a listener and starts loading. The SDK callback then sets isLoaded, and showAd
 * checks both that flag and the SDK's own readiness before it plays. Because the SDK keeps only
 * one listener, showAd rebinds it with the show listener, which then receives the play, reward and
 * close events. Closing the ad or failing to play it calls destroy(), so the caller must load
 * again before the next show.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.gallavik.promo.PromoSDK;
import com.gallavik.utils.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps an ATRewardVideoAd. isLoaded is set by the SDK load callback and cleared on display, so
 * each load allows one show; the reward reaches AdShowListener.onRewarded.
 */
public class RewardVideoAd implements Ad {
    private static final String TAG = "RewardVideoAd.";

    /**
     * Set only by the SDK's loaded callback. It is cleared when a new load starts and again when
     * playback starts, so one load allows at most one play.
     */
    private final AtomicBoolean isLoaded = new AtomicBoolean();

    /**
     * Null before the first load and after destroy(). Each loadAd replaces it with a new SDK
     * object.
     */
    private ATRewardVideoAd mATAd;

    @Override
    public void loadAd(Activity activity, ViewGroup parent, String adId, AdLoadListener listener) {
        LogUtils.d(TAG + "load,adId=" + adId);
        // Reset first so that a ready flag from the previous ad never counts for the ad created
        // next.
        isLoaded.set(false);
        mATAd = new ATRewardVideoAd(activity, adId);
        // The listener is bound before load() so that it is already in place when the SDK reports
        // the result.
        bindLoadListener(activity, listener);
        mATAd.load();
    }

    @Override
    public void loadAndShowAd(Activity activity, String adId, ViewGroup parent, AdLoadListener loadListener, AdShowListener showListener) {
        // Wraps the caller's load listener so the ad is shown as soon as it loads. showAd then
        // rebinds the SDK listener, so later events reach only showListener.
        loadAd(activity, parent, adId, new AdLoadListener() {
            @Override
            public void onLoaded() {
                if (loadListener != null) loadListener.onLoaded();
                showAd(activity, parent, showListener);
            }

            @Override
            public void onError(String error) {
                if (loadListener != null) loadListener.onError(error);
            }

            @Override
            public void onTimeout() {
                if (loadListener != null) loadListener.onTimeout();
            }
        });
    }

    @Override
    public void showAd(Activity activity, ViewGroup parent, AdShowListener listener) {
        // Passes an empty adId, which the four-argument showAd does not use.
        showAd(activity, parent, "", listener);
    }

    @Override
    public void showAd(Activity activity, ViewGroup parent, String adId, AdShowListener listener) {
        LogUtils.d(TAG + "Show ad");
        // RewardVideoAdHelper reloads once on "unLoad"
        if (!isLoaded() || !mATAd.isAdReady()) {
            LogUtils.d(TAG + "Is unloaded");
            if (listener != null) listener.onError("unLoad");
            return;
        }
        bindShowListener(activity, listener);
        mATAd.show(activity);
    }

    @Override
    public boolean isLoaded() {
        // destroy() nulls mATAd but leaves the flag alone, so the null check is what makes a
        // destroyed ad report as not loaded. It also keeps showAd from calling isAdReady on null.
        return mATAd != null && isLoaded.get();
    }

    @Override
    public void bindLoadListener(Activity activity, AdLoadListener listener) {
        bindListener(listener, null);
    }

    @Override
    public void bindShowListener(Activity activity, AdShowListener listener) {
        bindListener(null, listener);
    }

    /**
     * The SDK holds a single listener, so binding the show listener replaces the load listener.
     */
    private void bindListener(final AdLoadListener loadListener, final AdShowListener showListener) {
        // No ad before the first load: loadAd binds to the ad it creates.
        if (mATAd == null) {
            return;
        }
        mATAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                LogUtils.d(TAG + "onRewardedVideoAdLoaded");
                isLoaded.set(true);
                if (loadListener != null) loadListener.onLoaded();
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                LogUtils.e(TAG + "onRewardedVideoAdFailed: " + adError.getFullErrorInfo());
                if (loadListener != null) loadListener.onError(adError.getFullErrorInfo());
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                LogUtils.d(TAG + "onRewardedVideoAdPlayStart");
                // Cleared when playback starts, so a second showAd on the same load fails with
                // "unLoad" instead of replaying the ad.
                isLoaded.set(false);
                if (showListener != null) showListener.onShown();
                PromoSDK.onWatchAppAd();
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
                LogUtils.d(TAG + "onRewardedVideoAdPlayEnd");
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                LogUtils.e(TAG + "onRewardedVideoAdPlayFailed: " + adError.getFullErrorInfo());
                // Destroyed before the listener is told, so a listener that checks isLoaded() sees
                // false and can start a fresh load.
                destroy();
                if (showListener != null) showListener.onError(adError.getFullErrorInfo());
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                LogUtils.d(TAG + "onRewardedVideoAdClosed");
                // Same order as on play failure: release the ad first, then report onClose.
                destroy();
                if (showListener != null) showListener.onClose();
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                LogUtils.d(TAG + "onRewardedVideoAdPlayClicked");
            }

            @Override
            public void onReward(ATAdInfo atAdInfo) {
                LogUtils.d(TAG + "onReward");
                if (showListener != null) showListener.onRewarded();
            }
        });
    }

    @Override
    public void bindDislikeListener(Activity activity, AdShowListener listener) {

    }

    @Override
    public void destroy() {
        LogUtils.d(TAG + "destroy");
        // Only drops the reference. The next loadAd builds a new SDK object and binds a new
        // listener to it.
        mATAd = null;
    }
}
