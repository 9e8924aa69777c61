/*
 * Preloads a feed ad for the interstitial unit and, when asked to show, starts
 * InterstitialAdActivity over the game activity. It uses the same load guard and loaded flag as
 * the dialog helper. showAd only starts a load when nothing is ready, and that load never shows
 * anything afterwards, because FeedInterstitialLoadListener does not call showAd. getAd exposes
 * the current ad, which the load paths pass to FeedAd.load when UnityActivityHelper reports no
 * activity.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gallavik.Constants;
import com.gallavik.Xlab;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.ui.InterstitialAdActivity;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class FeedInterstitialAdHelper {

    private static final String TAG="FeedInterstitialAdHelper.";

    private static FeedAd mAd;
    /**
     * Set during a load and cleared by each listener callback; while set, loadAd returns at once.
     */
    static final AtomicBoolean mAdLoading = new AtomicBoolean();
    private static final ViewGroup mContainer = new FrameLayout(Xlab.getContext());
    /**
     * Set only in the listener's onLoaded; this class never clears it, so isAdLoaded also depends
     * on mAd.isLoaded().
     */
    static final AtomicBoolean isLoaded = new AtomicBoolean();

    public static void loadAd() {
        if (!mAdLoading.compareAndSet(false, true)) {
            LogUtils.d(TAG+"load.Loading,no need load");
            return;
        }
        LogUtils.d(TAG+"load.do");
        ViewGroup parent = (ViewGroup) mContainer.getParent();
        if(parent != null){
            parent.removeView(mContainer);
        }
        mAd = new FeedAd(Constants.FEED_INTERSTITIAL_1);
        mAd.load(Xlab.getContext(), AdUtils.AD_SIZE_HALF, mContainer, UnityActivityHelper.isActivityEmpty() ? FeedInterstitialAdHelper.getAd() : null, new FeedInterstitialLoadListener());
    }

    public static boolean isAdLoaded(){
        return mAd != null && mAd.isLoaded() && isLoaded.get();
    }

    public static void showAd() {
        if (!AdUtils.canShowAd(TAG,"FeedInterstitialAd")) {
            return;
        }
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        // The activity check comes before the loaded check, so when the game is not in front no
        // load starts either.
        if (currentActivity == null || !currentActivity.getClass().getName().equals(AppUtils.getUnityActivityName())) {
            LogUtils.d(TAG+"show.currentActivity is null or not game activity");
            return;
        }
        if (!isAdLoaded()) {
            LogUtils.d(TAG+"show.Is unload,goto load");
            loadAd();
            return;
        }
        currentActivity.startActivity(new Intent(currentActivity, InterstitialAdActivity.class));
    }


    /**
     * Returns null until the first load has created an ad.
     */
    public static FeedAd getAd(){
        return mAd;
    }
}
