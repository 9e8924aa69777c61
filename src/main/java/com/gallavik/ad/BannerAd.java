/*
 * Wraps one ad SDK banner view per load and tracks whether that view holds an ad that has not been
 * shown yet. loadAd creates a fresh view, binds load callbacks to it and starts loading;
 * onBannerLoaded then sets the loaded flag. showAd rebinds the view's listener for show-side
 * callbacks, attaches the view to the given container and remembers that container so destroy can
 * empty it. The listener bound for showing carries no load listener. onBannerShow clears the flag
 * and onBannerClose destroys the view, so loadAd must run again before the next show.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.gallavik.utils.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class BannerAd implements Ad {
    private static final String TAG = "BannerAd.";
    /**
     * Set by the load callback, cleared at the start of each load and when the banner shows;
     * isLoaded() also requires a live view, so it reads false after destroy.
     */
    private final AtomicBoolean isLoaded = new AtomicBoolean();
    private static boolean isFirstCheckInit = true;
    private static int initTimeOut = 20;
    /**
     * Current SDK view, replaced on every loadAd and set to null by destroy.
     */
    private ATBannerView mATAdView;
    /**
     * Container the view was last attached to by showAd; destroy empties it.
     */
    private ViewGroup mParent;

    private void retryLoadAd(Activity activity, ViewGroup container, String adId, AdLoadListener loadListener) {
        this.loadAd(activity, container, adId, loadListener);
    }

    @Override
    public void loadAd(Activity activity, ViewGroup container, String adId, AdLoadListener loadListener) {
        LogUtils.d(TAG + "Load ad,adId=" + adId);
        // 每次加载用新的 view，旧 view 的加载状态不再算数
        isLoaded.set(false);
        mATAdView = new ATBannerView(activity);
        mATAdView.setPlacementId(adId);
        // Must come after the new view is created, since bindListener attaches to mATAdView and
        // returns early while it is null.
        this.bindLoadListener(activity, loadListener);
        mATAdView.loadAd();
    }

    @Override
    public void showAd(Activity activity, ViewGroup container, String adId, AdShowListener listener) {
        this.showAd(activity, container, listener);
    }

    @Override
    public boolean isLoaded() {
        // Both checks are needed because destroy sets the view to null without touching the flag.
        return mATAdView != null && isLoaded.get();
    }

    @Override
    public void loadAndShowAd(Activity activity, String adId, ViewGroup container, AdLoadListener loadListener, AdShowListener showListener) {
        this.loadAd(activity, container, adId, new ShowAfterLoadListener(this, loadListener, activity, container, showListener));
    }

    @Override
    public void showAd(Activity activity, ViewGroup container, final AdShowListener showListener) {
        // Returns without notifying showListener when no loaded ad is ready.
        if (!this.isLoaded()) {
            LogUtils.d("BannerAd.is unloaded");
            return;
        }
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            LogUtils.d("BannerAd.Show Ad");
            // Remembered before attaching so destroy can later remove the banner from this
            // container.
            mParent = container;
            // Rebinding before attaching routes the show, close and auto-refresh callbacks to this
            // listener.
            this.bindShowListener(activity, showListener);
            // Clears whatever the container held, so it contains only this banner.
            container.removeAllViews();
            container.addView(mATAdView);
        } else {
            LogUtils.d("BannerAd.is finishing or destroyed");
        }
    }

    @Override
    public void bindLoadListener(Activity activity, AdLoadListener listener) {
        this.bindListener(listener, null);
    }

    @Override
    public void bindShowListener(Activity activity, AdShowListener listener) {
        this.bindListener(null, listener);
    }

    @Override
    public void bindDislikeListener(Activity activity, AdShowListener listener) {

    }

    /**
     * Builds one SDK listener for both phases: load callbacks go to loadListener and show-side
     * callbacks go to adShowListener, and either side is skipped when null.
     */
    private void bindListener(final AdLoadListener loadListener, final AdShowListener adShowListener) {
        // No view before the first load or after destroy: loadAd binds to the view it creates.
        if (mATAdView == null) {
            return;
        }
        mATAdView.setBannerAdListener(new ATBannerListener() {
            @Override
            public void onBannerLoaded() {
                LogUtils.d("BannerAd.onBannerLoaded");
                // Set before notifying, so a listener that shows immediately (as
                // ShowAfterLoadListener does) finds isLoaded() true.
                isLoaded.set(true);
                if (loadListener != null) {
                    loadListener.onLoaded();
                }
            }

            @Override
            public void onBannerFailed(AdError adError) {
                LogUtils.e("BannerAd.onBannerFailed: " + adError.getFullErrorInfo());
                if (loadListener != null) {
                    loadListener.onError(adError.getFullErrorInfo());
                }
            }

            @Override
            public void onBannerClicked(ATAdInfo atAdInfo) {
                LogUtils.d("BannerAd.onBannerClicked");
            }

            @Override
            public void onBannerShow(ATAdInfo atAdInfo) {
                LogUtils.d("BannerAd.onBannerShow");
                // A shown banner counts as consumed, so isLoaded() stays false until the next
                // load.
                isLoaded.set(false);
                if (adShowListener != null) {
                    adShowListener.onShown();
                }
            }

            @Override
            public void onBannerClose(ATAdInfo atAdInfo) {
                LogUtils.d("BannerAd.onBannerClose");
                // Destroying first means an onClose handler finds no view and must load again
                // before showing.
                destroy();
                if (adShowListener != null) {
                    adShowListener.onClose();
                }
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {
                LogUtils.d("BannerAd.onBannerAutoRefreshed");
            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                LogUtils.e("BannerAd.onBannerAutoRefreshFail: " + adError.getFullErrorInfo());
                if (adShowListener != null) {
                    adShowListener.onError(adError.getFullErrorInfo());
                }
            }
        });
    }

    @Override
    public void destroy() {
        LogUtils.e("BannerAd.destroy()");
        try {
            if (mParent != null) {
                mParent.removeAllViews();
            }
        } catch (Exception e) {
            LogUtils.d("BannerAd.destroy,mParent.exception=" + e);
        }
        try {
            if (mATAdView != null) {
                mATAdView.destroy();
                mATAdView = null;
            }
        } catch (Exception e) {
            LogUtils.d("BannerAd.destroy,mATAdView.exception=" + e);
        }

    }
}
