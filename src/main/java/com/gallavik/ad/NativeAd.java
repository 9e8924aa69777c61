/*
 * Wraps an ATNative native ad. loadAd builds a new ATNative request with size hints, and the SDK
 * reports back through NativeAdNetworkListener, which sets isLoaded. showAd puts the ATNativeView
 * into a wrapper layout inside the given parent, renders and prepares the ad, then wires
 * impression, click and close callbacks to the caller's AdShowListener. An impression clears
 * isLoaded, while a click or the SDK close button destroys the ad and reports onClose. The size
 * fields and the code id are static, so they are shared by all instances and hold the values of
 * the latest load.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATAdInfo;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventExListener;
import com.anythink.nativead.api.ATNativeView;
import com.gallavik.R;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SizeUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class NativeAd implements Ad {
    private static final String TAG = "NativeAd.";
    private static int initTimeOut = 20; // native ad广告初始化超时
    private static boolean isFirstCheckInit = true;
    /**
     * Container passed to the latest showAd, and emptied by destroy.
     */
    private ViewGroup mParent;
    private static int adViewWidth , adViewHeight ;
    /**
     * Cleared when a load starts and on impression, and set by NativeAdNetworkListener when a load
     * succeeds.
     */
    final AtomicBoolean isLoaded = new AtomicBoolean();
    private ATNative atNative;
    private ATNativeView mATNativeAdView;
    private com.anythink.nativead.api.NativeAd mNativeAd;
    /**
     * Placement id of the latest loadAd, used when ATNative is created and for entryAdScenario in
     * showAd.
     */
    private static String mCodeId;

    public NativeAd() {

    }
    public void loadAd(Activity activity, ViewGroup parent, String Id, AdLoadListener listener){
        LogUtils.d(TAG + "Load ad,Id=" + Id);
        // mCodeId must be set before bindLoadListener, because the ATNative instance is created
        // with it.
        mCodeId = Id;
        isLoaded.set(false);
        // Each load makes a new ATNativeView, which showAd later fills.
        mATNativeAdView = new ATNativeView(activity);
        bindLoadListener(activity, listener);
        // 带模板尺寸请求的是模板(express)广告；横屏时 showAd 按这个尺寸摆放
        adViewWidth = AdUtils.isPortrait() ? AdUtils.getScreenWidth() : SizeUtils.dp2px(400);
        // Portrait requests the screen width by 250 dp, and landscape requests 400 by 300 dp,
        // converted to pixels.
        adViewHeight = SizeUtils.dp2px(AdUtils.isPortrait() ? 250 : 300);
        Map<String, Object> localExtra = new HashMap<>();
        localExtra.put(ATAdConst.KEY.AD_WIDTH, adViewWidth);
        localExtra.put(ATAdConst.KEY.AD_HEIGHT, adViewHeight);
        // The size must be set before makeAdRequest so that it is part of this request.
        atNative.setLocalExtra(localExtra);
        atNative.makeAdRequest();
    }
    @Override
    public void loadAndShowAd(Activity activity, String Id, ViewGroup parent, AdLoadListener atAdLoadListener, AdShowListener atAdShowListener) {
        loadAd(activity, parent, Id, new NativeAdLoadThenShowListener(this, atAdLoadListener, activity, parent, atAdShowListener));
    }
    private void loadAdDirect(Activity activity, ViewGroup parent, String Id, AdLoadListener atAdLoadListener) {
        loadAd(activity, parent, Id, atAdLoadListener);
    }
    @Override
    public boolean isLoaded() {
        // Both the ATNative instance, which destroy sets to null, and the load flag are required.
        return atNative != null && isLoaded.get();
    }

    @Override
    public void bindLoadListener(Activity activity, AdLoadListener listener) {
        // ATNative takes its load listener when created, so binding builds the request for mCodeId
        atNative = new ATNative(activity, mCodeId, new NativeAdNetworkListener(this, listener));
    }

    @Override
    public void showAd(Activity activity, ViewGroup parent, String Id, AdShowListener listener) {
        // Id is not used, because the placement is the mCodeId from the last load.
        showAd(activity, parent, listener);
    }

    @Override
    public void showAd(Activity activity, ViewGroup parent, AdShowListener atAdshowListener) {
        LogUtils.d(TAG + "Show ad");
        if (!isLoaded()) {
            LogUtils.d(TAG + "Is unloaded");
            return;
        }
        /**
         * Ad scenario setting, used to distinguish different placements
         */
        ATNative.entryAdScenario(mCodeId, "");
        // Even with isLoaded set, the SDK status must report ready, or the show listener receives
        // an error.
        if (!atNative.checkAdStatus().isReady()) {
            LogUtils.d(TAG + "mNativeAd is not ready");
            atAdshowListener.onError("mNativeAd is not ready");
            return;
        }

        mParent = parent;

        if (atNative == null) {
            LogUtils.d(TAG + "mNativeAd is null");
            if (atAdshowListener != null) {
                atAdshowListener.onError("atNative ad is null");
            }
            return;
        }
        mNativeAd = atNative.getNativeAd();
        LogUtils.d(TAG + "AdInfo=" + mNativeAd.getAdInfo());
        // Old content is removed from the parent and the ad view first, so repeated shows do not
        // stack views.
        parent.removeAllViews();
        if (mATNativeAdView != null) {
            mATNativeAdView.removeAllViews();

        }

        if (mNativeAd == null) {
            LogUtils.d(TAG + "native ad is null");
            if (atAdshowListener != null) {
                atAdshowListener.onError("native ad is null");
            }
            return;
        }
        // Only express (template) ads are shown. Any other ad is destroyed and reported as "not
        // native".
        if (!mNativeAd.isNativeExpress()) {
            LogUtils.d(TAG + "is feed，not native");
            destroy();
            if (atAdshowListener != null) {
                atAdshowListener.onError("not native");
            }
            return;
        }
        LogUtils.d(TAG + " 3 " + "adViewWidth=" + adViewWidth + "," + "adViewHeight=" + adViewHeight);
        // AdUtils.getNativeView supplies the wrapper layout, which must contain
        // R.id.fl_ad_container.
        View nativeView = AdUtils.getNativeView(TAG, activity, mParent, atAdshowListener);
        FrameLayout.LayoutParams layoutParams;
        // Portrait fills the width and wraps the height. Landscape reuses the requested pixel
        // size, centred in the container.
        if (AdUtils.isPortrait()) {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            LogUtils.d("NativeAd 子类容器");
            layoutParams = new FrameLayout.LayoutParams(adViewWidth, adViewHeight);
            LogUtils.d(TAG + "adViewWidth=" + adViewWidth + ",adViewHeight=" + adViewHeight);
        }
        layoutParams.gravity = Gravity.CENTER;
        FrameLayout fl_ad_container = nativeView.findViewById(R.id.fl_ad_container);
        fl_ad_container.addView(mATNativeAdView, layoutParams);
        parent.addView(nativeView);

        mNativeAd.renderAdContainer(mATNativeAdView, null);
        mNativeAd.prepare(mATNativeAdView, null);
        if (mATNativeAdView == null) {
            destroy();
            if (atAdshowListener != null) {
                atAdshowListener.onError("mATNativeAdView is null");
            }
            return;
        }

        // 点击广告视图后，为关闭按钮设置点击监听
        mATNativeAdView.setClickable(true);
        // The close button's listener is installed only inside this click handler, so the button
        // reports onClose here only after the ad view has been clicked.
        mATNativeAdView.setOnClickListener(view -> {
            LogUtils.d(TAG + "mATNativeAdView click");
            AdUtils.NativeViewCloseIv.setClickable(true);

            AdUtils.NativeViewCloseIv.setOnClickListener(view1 -> {
                LogUtils.d(TAG + "click close");
                if (atAdshowListener != null) {
                    atAdshowListener.onClose();
                }
            });
        });
        // Listeners are bound last, once mNativeAd is known to be non-null.
        bindShowListener(activity, atAdshowListener);
        bindDislikeListener(activity, atAdshowListener);
    }

    @Override
    public void bindShowListener(Activity activity, AdShowListener adShowListener) {
        LogUtils.d(TAG + "bindShowListener");
        mNativeAd.setNativeEventListener(new ATNativeEventExListener() {
            @Override
            public void onDeeplinkCallback(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo, boolean isDeeplinkSuccess) {
                LogUtils.d(TAG + "onDeeplinkCallback:" + atAdInfo.toString() + "--status:" + isDeeplinkSuccess);
            }

            /**
             * ad is impressed
             */
            @Override
            public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                LogUtils.d(TAG + "onAdImpressed,atAdInfo=" + entity);
                // An impression uses up the ad, so isLoaded() turns false and a new load is needed
                // before the next show.
                isLoaded.set(false);
                if (adShowListener != null) {
                    adShowListener.onShown();
                }
            }

            /**
             * ad is clicked
             */
            @Override
            public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                LogUtils.d(TAG + "onAdClicked");
                // A click tears the ad down and reports it as a close.
                destroy();
                if (adShowListener != null) {
                    adShowListener.onClose();
                }
            }

            /**
             * only for video type ：the video play started
             */
            @Override
            public void onAdVideoStart(ATNativeAdView view) {
                LogUtils.d(TAG + "onAdVideoStart");
            }

            /**
             * Only for video type : the video play ended
             */
            @Override
            public void onAdVideoEnd(ATNativeAdView view) {
                LogUtils.d(TAG + "onAdVideoEnd");
            }

            /**
             * Only for video type : video playing progress
             */
            @Override
            public void onAdVideoProgress(ATNativeAdView view, int i) {

            }
        });
    }

    @Override
    public void bindDislikeListener(Activity activity, AdShowListener adShowListener) {
        // Close button click listener
        mNativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
            @Override
            public void onAdCloseButtonClick(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                LogUtils.d(TAG + "onAdCloseButtonClick");
                NativeAd.this.destroy();
                if (adShowListener != null) {
                    adShowListener.onClose();
                }
            }
        });
    }

    @Override
    public void destroy() {
        LogUtils.d(TAG + "destroy");

        // Each cleanup step has its own try, so an exception while clearing the parent does not
        // skip releasing the ad.
        try {
            if (mParent != null) {
                mParent.removeAllViews();
            }
        } catch (Exception e) {
            LogUtils.d(TAG + "destroy,mParent.exception=" + e);
        }

        try {
            // atNative is set to null first, so isLoaded() is false even if a destory call below
            // throws.
            atNative = null;
            if (mNativeAd != null) {
                mNativeAd.destory();
                mNativeAd = null;
            }
            if (mATNativeAdView != null) {
                mATNativeAdView.destory();
                mATNativeAdView = null;
            }
        } catch (Exception e) {
            LogUtils.d(TAG + "destroy,mATAdView.exception=" + e);
        }
    }
}
