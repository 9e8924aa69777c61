/*
 * Wraps the SDK splash ad behind the common Ad interface. The SDK takes its listener only when the
 * ad object is built, so each load creates a new SDK object whose listener reports back into this
 * instance. An isLoaded flag tracks whether the ad is ready: each load clears it, the listener
 * sets it when the load finishes, and it is cleared again once the ad shows. showAd records the
 * parent view and show listener, and destroy later uses the parent. loadAndShowAd chains the two
 * steps through SplashAdLoadListener.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.anythink.splashad.api.ATSplashAd;
import com.gallavik.utils.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 开屏广告
 */
public class SplashAd implements Ad {
    private static final String TAG = "SplashAd.";
    private ATSplashAd mATAd;
    private ViewGroup mParent;
    private String mPlacementId;
    AdShowListener mAdShowListener;
    /**
     * Package-visible so SplashAdExListener can set it on load and clear it on show.
     */
    final AtomicBoolean isLoaded = new AtomicBoolean();

    private void reloadAd(Activity activity, ViewGroup parent, String adPlacementId, AdLoadListener listener) {
        loadAd(activity, parent, adPlacementId, listener);
    }

    @Override
    public void bindDislikeListener(Activity activity, AdShowListener listener) {
        //这个广告，不要【不喜欢】
    }

    @Override
    public void bindLoadListener(Activity activity, AdLoadListener listener) {
        // 开屏的回调只能在创建时给，所以这里建出广告对象
        mATAd = new ATSplashAd(activity, mPlacementId, new SplashAdExListener(this, listener));
    }

    @Override
    public void loadAd(Activity activity, ViewGroup parent, String adPlacementId, AdLoadListener listener) {
        LogUtils.d(TAG + "Load ad,adPlacementId=" + adPlacementId);
        mPlacementId = adPlacementId;
        // Cleared before the new SDK object is built, so isLoaded stays false until this load's
        // callback arrives.
        isLoaded.set(false);
        bindLoadListener(activity, listener);
        mATAd.loadAd();
    }

    @Override
    public void bindShowListener(Activity activity, AdShowListener listener) {
        mAdShowListener = listener;
    }

    @Override
    public void showAd(Activity activity, ViewGroup parent, String adUnitId, AdShowListener listener) {
        // The adUnitId argument is ignored. The placement comes from the last load.
        showAd(activity, parent, listener);
    }

    @Override
    public void loadAndShowAd(Activity activity, String adPlacementId, ViewGroup parent, AdLoadListener loadListener, AdShowListener listener) {
        loadAd(activity, parent, adPlacementId, new SplashAdLoadListener(this, loadListener, activity, parent, listener));
    }

    @Override
    public void showAd(Activity activity, ViewGroup parent, AdShowListener listener) {
        // If nothing is ready, it returns without calling the listener.
        if (!isLoaded()) {
            return;
        }

        mParent = parent;
        // The listener is stored rather than passed to the SDK. SplashAdExListener reads it when
        // show and dismiss events arrive.
        mAdShowListener = listener;
        mATAd.show(activity, parent);
    }

    @Override
    public boolean isLoaded() {
        return mATAd != null && mATAd.isAdReady() && isLoaded.get();
    }

    @Override
    public void destroy() {
        // Clears every view in the parent from the last show, not only the splash view.
        if (mParent != null) {
            mParent.removeAllViews();
        }

        if (mATAd != null) {
            mATAd = null;
        }
    }
}
