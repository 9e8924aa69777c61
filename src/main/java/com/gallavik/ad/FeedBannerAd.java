/*
 * Shows a self-rendered AnyThink native ad inside a container supplied by the caller, and keeps
 * static settings parsed from "key:value" pairs joined by underscores. FeedBannerAdNetworkListener
 * sets isLoaded and mNativeAd. showAd then attaches the shared static ad view to the parent,
 * registers impression, click and close callbacks that forward to the AdShowListener, and renders
 * a view that NativeRender builds for the static type. Static fields such as type, mPara, the ad
 * view and the layout values from analysisSpecialAd are shared by every instance. destroy empties
 * the last parent and releases the native ad.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.utils.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class FeedBannerAd implements Ad {
    private static final String TAG = "FeedBannerAd.";
    /**
     * Source of the loaded native ad: FeedBannerAdNetworkListener reads getNativeAd from it and
     * reports an error instead when it is null.
     */
    ATNative atNatives;
    /**
     * The current native ad. Each successful load callback destroys the previous one and replaces
     * it, and showAd uses it once isLoaded is true.
     */
    com.anythink.nativead.api.NativeAd mNativeAd;
    /**
     * Static, so it holds the last non-null listener passed to showAd by any instance.
     */
    public static AdShowListener mAdShowListener;
    public static final int TYPE_FEED_AD = 0;//信息流大图，小图 有布局的借口
    public static final int TYPE_FEED_INTERSTITIAL_AD = 1;//插屏，插屏激励中使用
    public static final int TYPE_FEED_SPECIAL_AD_PLAN_A = 2;//功能页方案a 抢占式插入页面
    public static final int TYPE_FEED_SPECIAL_AD_PLAN_B = 3;//功能页方案b 抢占式覆盖页面
    public static final int TYPE_FEED_SPECIAL_AD_PLAN_C = 4;//功能页方案c 分区域覆盖，用于电池页
    public static final int TYPE_FEED_SPECIAL_AD_PLAN_D = 5;//功能页方案d 抢占式插入到顶部，用于工作页
    public static final int TYPE_FEED_SPECIAL_SPLASH = 6;//加速中熬时大图信息流
    /**
     * Static view shared by all instances. showAd clears its children and attaches it to a parent
     * only while it has no parent.
     */
    private static ATNativeAdView anyThinkNativeAdView;
    private static int adViewHeight;
    private static int adViewWidth;
    /**
     * Layout selector passed to NativeRender and tested by isInsert; it is static, so setType
     * affects every instance.
     */
    private static int type;
    public static String mPara;
    private ViewGroup mParent;

    /**
     * Package-private so the network listener can set it when a load succeeds.
     */
    final AtomicBoolean isLoaded = new AtomicBoolean();
    private static boolean isFirstCheckInit = true;


    private static int initTimeOut = 20;

    public static void setType(int type) {
        LogUtils.d("setType=" + type);
        FeedBannerAd.type = type;
    }

    public static int getType() {
        return type;
    }

    public static int useUIId;

    public static void setUseUI(int useUIId) {
        LogUtils.d("setUseUI=" + useUIId);
        FeedBannerAd.useUIId = useUIId;
    }

    public static int getUseUIId() {
        return useUIId;
    }

    public static void setPara(String mPara) {
        LogUtils.d("mPara=" + mPara);
        FeedBannerAd.mPara = mPara;
    }

    public static String getPara() {
        return mPara;
    }

    /**
     * Splits on "_" and then each pair on ":", and the last pair whose key matches wins. For
     * example "type:2_x:30" with key "x" gives 30. A null string or a missing key gives 0,
     * matching is case-sensitive, and on a parse error the method logs and returns whatever
     * matched before the error.
     */
    public static int getParaIntValue(String mPara, String key) {
        LogUtils.d("FeedBannerAd.getParaIntValue=" + mPara);
        if (mPara == null) {
            return 0;
        }
        int iValue = 0;
        try {
            String[] paras = mPara.split("_");
            for (int i = 0; i < paras.length; i++) {
                if (key.equals(paras[i].split(":")[0])) {
                    iValue = Integer.parseInt(paras[i].split(":")[1]);
                }
            }
        } catch (Exception e) {
            LogUtils.e("FeedBannerAd.getParaIntValue error,e=" + e);
        }
        LogUtils.d("FeedBannerAd.getParaIntValue " + key + " = " + iValue);
        return iValue;
    }

    private void loadAdFromLambda(Activity activity, ViewGroup parent, String paras, AdLoadListener adLoadListener) {
        // Forwards its arguments unchanged to loadAd.
        loadAd(activity, parent, paras, adLoadListener);
    }

    @Override
    public void loadAndShowAd(Activity activity, String paras, ViewGroup parent, AdLoadListener adLoadListener, AdShowListener adShowListener) {
    }

    @Override
    public void bindLoadListener(Activity activity, AdLoadListener adLoadListener) {
    }

    @Override
    public void bindDislikeListener(Activity activity, AdShowListener adShowListener) {
    }

    /**
     * todo 新类型广告 ，需要修改
     */
    private boolean isInsert() {
        // True for types 0, 1, 2 and 5; false for 3, 4, 6 and any other value.
        return type == TYPE_FEED_AD || type == TYPE_FEED_INTERSTITIAL_AD || type == TYPE_FEED_SPECIAL_AD_PLAN_A || type == TYPE_FEED_SPECIAL_AD_PLAN_D;
    }

    @Override
    public void loadAd(Activity activity, ViewGroup parent, String paras, AdLoadListener adLoadListener) {

    }

    @Override
    public void bindShowListener(Activity activity, AdShowListener adShowListener) {

    }

    @Override
    public void showAd(Activity activity, ViewGroup parent, AdShowListener adShowListener) {
        // The short overload passes "_default_", which then replaces the static mPara.
        showAd(activity, parent, "_default_", adShowListener);
    }

    @Override
    public void showAd(Activity activity, ViewGroup parent, String paras, AdShowListener adShowListener) {
        try {
            // Returns before any listener is called, so the caller gets no callback when nothing
            // is loaded.
            if (!isLoaded()) {
                LogUtils.d(TAG + "show.not load");
                return;
            }
            // mParent is stored before the activity check, so destroy still empties this parent
            // even if the show stops here.
            mParent = parent;
            if (activity.isFinishing() || activity.isDestroyed()) {
                LogUtils.d(TAG + "show.activity is finishing");
                return;
            }
            // A null listener does not overwrite the one kept from an earlier call.
            if (adShowListener != null) {
                mAdShowListener = adShowListener;
            }
            // Saved globally for every instance and readable through getPara.
            FeedBannerAd.setPara(paras);
            if (anyThinkNativeAdView != null) {
                // Clears the previous render before a new one goes in. The view is added only when
                // detached, so if it already sits in another parent it stays there.
                anyThinkNativeAdView.removeAllViews();
                if (anyThinkNativeAdView.getParent() == null) {
                    parent.addView(anyThinkNativeAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
            LogUtils.d(TAG + "show.");
            mNativeAd.setNativeEventListener(new ATNativeEventListener() {
                @Override
                public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                    LogUtils.d(TAG + "native ad onAdImpressed:\n" + entity.toString());
                    LogUtils.d(TAG + "onAdShow");
                    if (adShowListener != null) adShowListener.onShown();

                }

                @Override
                public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                    LogUtils.d(TAG + "native ad onAdClicked:\n" + entity.toString());
                    // A click is reported to the listener as onClose.
                    if (adShowListener != null) adShowListener.onClose();
                }

                @Override
                public void onAdVideoStart(ATNativeAdView view) {
                    LogUtils.d(TAG + "native ad onAdVideoStart");
                }

                @Override
                public void onAdVideoEnd(ATNativeAdView view) {
                    LogUtils.d(TAG + "native ad onAdVideoEnd");
                }

                @Override
                public void onAdVideoProgress(ATNativeAdView view, int progress) {
                    LogUtils.d(TAG + "native ad onAdVideoProgress:" + progress);
                }
            });
            mNativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
                @Override
                public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo entity) {
                    LogUtils.d(TAG + "native ad onAdCloseButtonClick");
                    // The close button detaches the ad view from whatever holds it before onClose
                    // is sent.
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    if (adShowListener != null) adShowListener.onClose();
                }
            });
            // Steps run in order: NativeRender builds the view for the type and binds the ad
            // material into it while filling the prepare info; the SDK renders the view into the
            // container; prepare then receives that info.
            ATNativePrepareInfo nativePrepareInfo = new ATNativePrepareInfo();
            View myView = NativeRender.getMyView(activity, type);
            NativeRender.bindSelfRenderView(activity, mNativeAd.getAdMaterial(), myView, nativePrepareInfo, type);
            mNativeAd.renderAdContainer(anyThinkNativeAdView, myView);
            mNativeAd.prepare(anyThinkNativeAdView, nativePrepareInfo);
        } catch (Exception e) {
            // Any exception, from the SDK or from the rendering steps, is sent to onError with its
            // message, which can be null.
            LogUtils.d(TAG + "error,e=" + e);
            if (adShowListener != null) {
                adShowListener.onError(e.getMessage());
            }
        }
    }

    @Override
    public boolean isLoaded() {
        return isLoaded.get();
    }

    @Override
    public void destroy() {
        LogUtils.d(TAG + "destroy");
        try {
            // Separate try blocks mean a failure while emptying the parent still lets the native
            // ad be destroyed.
            if (mParent != null) {
                mParent.removeAllViews();
            }
        } catch (Exception ex) {
            LogUtils.d(TAG + "destroy,mParent.exception=" + ex);
        }
        try {
            if (mNativeAd != null) {
                mNativeAd.destory();
            }
        } catch (Exception ex) {
            LogUtils.d(TAG + "destroy,mATAdView.exception=" + ex);
        }
    }

    /**
     * Layout values filled by analysisSpecialAd; each one has a matching _ignore default that
     * every parse restores first.
     */
    public static int iType;
    public static final int iType_ignore = 3;
    public static int iX;
    public static final int iX_ignore = 20;
    public static int iY;
    public static final int iY_ignore = 100;
    public static int iW;
    public static final int iW_ignore = 80;
    public static int iH;
    public static final int iH_ignore = 80;
    public static int iRefresh;
    public static final int iRefresh_ignore = 0;
    public static int iMore;
    public static final int iMore_ignore = 1;

    /**
     * Restores every default, then applies the pairs in order, and a later pair with the same key
     * wins. For example "type:2_x:10_wp:300" gives iType 2, iX 10 and iW 300, with the other
     * values left at their defaults. Unknown keys are ignored. An exception, including a null
     * current activity, stops the parse: values set before it stay, and later ones keep their
     * defaults.
     */
    public static void analysisSpecialAd(String sAdMsg) {
        iType = iType_ignore;
        iX = iX_ignore;
        iY = iY_ignore;
        iW = iW_ignore;
        iH = iH_ignore;
        iRefresh = iRefresh_ignore;
        iMore = iMore_ignore;
        try {
            int screenOrientation = ActivityLifecycleTracker.getCurrentActivity().getRequestedOrientation();
            LogUtils.d(TAG + "screenOrientation=" + screenOrientation);
            boolean isPortrait = false;
            // Only requested SENSOR_PORTRAIT or PORTRAIT count as portrait; any other value,
            // including unspecified, does not.
            if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT ||
                    screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                LogUtils.d(TAG + "isPortrait=" + isPortrait);
                isPortrait = true;
            }
            LogUtils.d(TAG + "AdMsg=" + sAdMsg);
            String[] paras = sAdMsg.split("_");
            String sMsg;
            for (int i = 0; i < paras.length; i++) {
                LogUtils.d(TAG + "paras=" + paras[i]);
                switch (paras[i].split(":")[0]) {
                    case "type":
                        iType = Integer.parseInt(paras[i].split(":")[1]);
                        LogUtils.d(TAG + "iType=" + iType);
                        break;
                    case "x":
                        iX = Integer.parseInt(paras[i].split(":")[1]);
                        LogUtils.d(TAG + "iX=" + iX);
                        break;
                    case "y":
                        iY = Integer.parseInt(paras[i].split(":")[1]);
                        LogUtils.d(TAG + "iY=" + iY);
                        break;
                    case "w":
                        // The value is split out even when not portrait, so "w" with no value
                        // still throws. "w" and "hp" apply only in portrait, while "wp" and "h"
                        // always apply. In portrait, "w:100_wp:200" gives iW 200.
                        sMsg = paras[i].split(":")[1];
                        if (isPortrait) {
                            iW = Integer.parseInt(sMsg);
                            LogUtils.d(TAG + "iW=" + iW);
                        }
                        break;
                    case "h":
                        iH = Integer.parseInt(paras[i].split(":")[1]);
                        LogUtils.d(TAG + "iH=" + iH);
                        break;
                    case "wp":
                        iW = Integer.parseInt(paras[i].split(":")[1]);
                        LogUtils.d(TAG + "iWp=" + iW);
                        break;
                    case "hp":
                        sMsg = paras[i].split(":")[1];
                        if (isPortrait) {
                            iH = Integer.parseInt(sMsg);
                            LogUtils.d(TAG + "iHp=" + iH);
                        }
                        break;
                    case "refresh":
                        iRefresh = Integer.parseInt(paras[i].split(":")[1]);
                        LogUtils.d(TAG + "iRefresh=" + iRefresh);
                        break;
                    case "more":
                        iMore = Integer.parseInt(paras[i].split(":")[1]);
                        LogUtils.d(TAG + "iMore=" + iMore);
                        break;
                }
            }
        } catch (Exception e) {
            LogUtils.e(true, TAG + "analysisSpecialAd error,e=" + e);
        }
    }
}
