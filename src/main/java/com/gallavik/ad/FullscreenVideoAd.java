/*
 * Puts an ATInterstitial behind the Ad interface. loadAd creates an interstitial for the placement
 * id in para, binds a listener and starts loading. The SDK callbacks keep isLoaded up to date and
 * forward results to the caller's listeners. showAd replaces that listener with a show listener
 * and shows the ad, passing ExtraData from para when present. loadAndShowAd chains the two through
 * FullscreenVideoLoadListener. The static mCodeId holds the last placement loaded by any instance
 * and is used by adEvent.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialAutoAd;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.gallavik.promo.PromoSDK;
import com.gallavik.utils.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class FullscreenVideoAd implements Ad {
    private static final String TAG = "InterstitialAd.";
    /**
     * Static, so it is shared across instances; every loadAd overwrites it, and it stays "0" until
     * the first load.
     */
    private static String mCodeId = "0";
    private static int initTimeOut = 20;

    /**
     * Per instance: true between onInterstitialAdLoaded and onInterstitialAdShow.
     */
    private final AtomicBoolean isLoaded = new AtomicBoolean();


    private ATInterstitial mATAd;

    private static boolean isFirstCheckInit = true;


    @Override
    public void loadAd(final Activity activity, final ViewGroup container, final String para, final AdLoadListener adLoadListener) {
        LogUtils.d(TAG + "Load ad,para=" + para);
        // para is the placement id; adEvent reports scenarios for it
        mCodeId = para;
        // Cleared before the new interstitial is created, so isLoaded() is false while the load
        // runs.
        isLoaded.set(false);
        mATAd = new ATInterstitial(activity, para);
        // Has to follow the assignment of mATAd, because bindListener returns early while it is
        // null. It also comes before load() so the load callbacks reach this listener.
        bindLoadListener(activity, adLoadListener);
        mATAd.load();
    }

    @Override
    public void showAd(final Activity activity, final ViewGroup container, final AdShowListener adShowListener) {
        showAd(activity, container, "", adShowListener);
    }

    @Override
    public void showAd(final Activity activity, final ViewGroup container, final String para, final AdShowListener adShowListener) {
        LogUtils.d(TAG + "Show ad,para=" + para);
        // An unloaded ad returns without calling adShowListener, so the caller gets no callback at
        // all.
        if (!isLoaded()) {
            LogUtils.d(TAG + "Is unloaded");
            return;
        }
        // setAdListener replaces the load listener, so any later load callbacks reach a listener
        // whose adLoadListener is null.
        bindShowListener(activity, adShowListener);

        // For example, the two-argument overload passes "", which gives no ExtraData and leads to
        // the plain show(activity).
        String extraData = AdUtils.getParaValue(para,"ExtraData");
        LogUtils.d(TAG + "ExtraData=" + extraData);
        if(extraData == null || extraData.length() < 1) {
            mATAd.show(activity);
        }else {
            mATAd.show(activity,extraData);
        }
    }

    private void lambdaLoadAd(Activity activity, ViewGroup container, final String para, AdLoadListener adLoadListener){
        loadAd(activity,container,para,adLoadListener);
    }

    @Override
    public void loadAndShowAd(Activity activity, final String para, ViewGroup container, AdLoadListener adLoadListener,AdShowListener adShowListener) {
        loadAd(activity, container, para, new FullscreenVideoLoadListener(this, adLoadListener, activity, container, adShowListener));
    }

    @Override
    public boolean isLoaded() {
        // After destroy, mATAd is null, so this stays false until a new load completes.
        return mATAd != null && isLoaded.get();
    }


    @Override
    public void bindLoadListener(final Activity activity, AdLoadListener adLoadListener) {
        bindListener(adLoadListener, null);
    }

    @Override
    public void bindShowListener(final Activity activity, AdShowListener adShowListener) {
        bindListener(null, adShowListener);
    }

    /**
     * Each call installs a new listener on the current interstitial. The public callers pass only
     * one of the two listeners, so the other's callbacks are dropped.
     */
    private void bindListener(final AdLoadListener adLoadListener, final AdShowListener adShowListener) {
        // No ad before the first load: loadAd binds to the ad it creates.
        if (mATAd == null) {
            return;
        }
        mATAd.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                LogUtils.d(TAG + "onInterstitialAdLoaded");
                isLoaded.set(true);
                if (adLoadListener != null) adLoadListener.onLoaded();
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                LogUtils.e(TAG + "onInterstitialAdLoadFail: " + adError.getFullErrorInfo());
                if (adLoadListener != null) adLoadListener.onError(adError.getFullErrorInfo());
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
                LogUtils.d(TAG + "onInterstitialAdClicked");
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                LogUtils.d(TAG + "onInterstitialAdShow");
                // Cleared on show so the same ad is not reported as loaded a second time.
                isLoaded.set(false);
                if (adShowListener != null) adShowListener.onShown();
                PromoSDK.onWatchAppAd();
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                LogUtils.d(TAG + "onInterstitialAdClose");
                // Dropped before onClose is forwarded, so the close handler already sees
                // isLoaded() as false.
                destroy();
                if (adShowListener != null) adShowListener.onClose();
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
                LogUtils.d(TAG + "onInterstitialAdVideoStart");
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
                LogUtils.d(TAG + "onInterstitialAdVideoEnd");
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                LogUtils.e(TAG + "onInterstitialAdVideoError: " + adError.getFullErrorInfo());
                destroy();
                if (adShowListener != null) adShowListener.onError(adError.getFullErrorInfo());
            }
        });
    }

    @Override
    public void bindDislikeListener(final Activity activity, AdShowListener adShowListener) {

    }

    @Override
    public void destroy() {
        // Only the reference is dropped; the next loadAd creates a new ATInterstitial.
        LogUtils.d(TAG + "destroy");
        if (mATAd != null) {
            mATAd = null;
        }
    }

    /**
     * Does nothing without an ExtraData value in para. Otherwise it reports the scenario for the
     * placement of the most recent loadAd.
     */
    public static void adEvent(String para) {
        String extraData = AdUtils.getParaValue(para, "ExtraData");
        if(extraData == null || extraData.length() < 1) return;
        LogUtils.d(TAG + "entryAdScenario");
        ATInterstitialAutoAd.entryAdScenario(mCodeId,extraData);
    }
}
