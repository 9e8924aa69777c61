/*
 * Loads and shows one self-rendered native ad through the ATNative SDK for a placement id. load
 * creates the ad view and an ATNative whose FeedAdNetworkListener, on success, stores the fetched
 * NativeAd in mNativeAd and sets isLoaded. showAd then attaches that view to the caller's
 * container, hooks impression, click and close callbacks, builds a layout from NativeRender for
 * the static type and binds the ad into it. Call load, or a loadAd overload, before showAd, which
 * reports onError and returns when nothing is loaded. Static fields such as type, mPara,
 * mAdShowListener and the i* layout values are shared by every instance, and two static helpers
 * parse "key:value_key:value" strings.
 */
package com.gallavik.ad;

import android.app.Activity;
import android.content.Context;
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
import com.gallavik.Constants;
import com.gallavik.Xlab;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.utils.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class FeedAd implements Ad{
    private static final String TAG ="FeedAd.";
    public static final int TYPE_FEED_AD=0;
    public static final int TYPE_FEED_INTERSTITIAL_AD=1;
    public static final int TYPE_FEED_SPECIAL_AD_PLAN_A =2;
    public static final int TYPE_FEED_SPECIAL_AD_PLAN_B =3;
    public static final int TYPE_FEED_SPECIAL_AD_PLAN_C =4;
    public static final int TYPE_FEED_SPECIAL_AD_PLAN_D =5;
    public static final int TYPE_FEED_SPECIAL_SPLASH =6;
    /**
     * Shared by all instances and read only at show time, so a setType call changes the layout of
     * every later showAd, including ads already loaded.
     */
    private static int type=TYPE_FEED_AD;
    public static int useUIId =0;
    private static int initTimeOut=20 ;
    private static boolean isFirstCheckInit=true;
    /**
     * Overwritten by every showAd that passes the loaded, ATNative and activity checks; the
     * three-argument overload stores "_default_".
     */
    public static String mPara;
    public static int iType;
    /**
     * Each i* field is filled by analysisSpecialAd, which first resets it to its matching *_ignore
     * constant before applying any key.
     */
    public static final int iType_ignore = 3;
    //x,y
    public static int iX;
    public static final int iX_ignore = 20; // default to ignore the parameter
    public static int iY;
    public static final int iY_ignore = 100; // default to ignore the parameter
    //h,w,hp,wp
    public static int iH;
    public static final int iH_ignore = 80; // default to ignore the parameter
    public static int iW;
    public static final int iW_ignore = 80; // default to ignore the parameter
    public static int iRefresh;
    public static final int iRefresh_ignore = 0; // default to ignore the parameter
    public static int iMore;
    public static final int iMore_ignore = 1; // default value

    /**
     * Static, so it holds the latest listener from bindShowListener or from a showAd given a
     * non-null one, whichever instance set it; the show callbacks use their own adShowListener
     * argument, not this field.
     */
    public static AdShowListener mAdShowListener;
    private static int adViewWidth = 0;
    private static int adViewHeight = 0;
    /**
     * Placement id for every ATNative this instance creates in load or bindLoadListener; the
     * no-argument constructor uses Constants.FEED_1.
     */
    private String mUnitId;

    public FeedAd() {
        this(Constants.FEED_1);
    }

    public FeedAd(String unitId) {
        mUnitId = unitId;
    }

    public static void setType(int type) {
        LogUtils.d("setType="+type);
        FeedAd.type = type;
    }
    public static int getType(){
        return type;
    }

    public static void setUseUI(int useUIId) {
        LogUtils.d("setUseUI="+useUIId);
        FeedAd.useUIId = useUIId;
    }

    public static int getUseUIId(){
        return useUIId;
    }

    public static void setPara(String para) {
        LogUtils.d("mPara="+para);
        FeedAd.mPara = para;
    }

    public static String getPara(){
        return mPara;
    }

    private void loadAdWithListener(Activity activity, ViewGroup viewGroup, String para, AdLoadListener adLoadListener) {
        loadAd(activity,viewGroup,para,adLoadListener);

    }
    /**
     * Only the activity, container and listener matter here: para is logged and dropped, size is 0
     * and no preload ad is offered, so a new request is always made.
     */
    @Override
    public void loadAd(Activity activityMain, ViewGroup viewGroup, final String para, AdLoadListener currLoadLis) {
        LogUtils.d(TAG+"loadAd,para="+para);
        load(activityMain, 0, viewGroup, null, currLoadLis);
    }

    /**
     * Same as the activity overload but with the context from Xlab.getContext() and no container;
     * the view made in load stays detached until showAd adds it.
     */
    public void loadAd(String para, AdLoadListener adLoadListener) {
        LogUtils.d(TAG+"loadAd,para="+para);
        load(Xlab.getContext(), 0, null, null, adLoadListener);
    }

    public void loadAd(AdLoadListener adLoadListener) {
        loadAd("", adLoadListener);
    }

    /**
     * Requests a self-rendered ad for mUnitId. When the game activity is missing the caller passes
     * the preloaded feed interstitial ad; if that one holds a loaded ad, it is taken over instead.
     */
    public void load(Context context, int size, ViewGroup viewGroup, FeedAd preloadAd, AdLoadListener adLoadListener) {
        LogUtils.d(TAG+"load,unitId="+mUnitId+",size="+size);
        // A new view is made on every call, on the take-over path too; showAd later attaches it to
        // its container only if it has no parent.
        anyThinkNativeAdView = new ATNativeAdView(context);
        // Takes over only a different instance's ad that is both flagged loaded and actually holds
        // a NativeAd; anything else falls through to a fresh request.
        if (preloadAd != null && preloadAd != this && preloadAd.isLoaded() && preloadAd.mNativeAd != null) {
            LogUtils.d(TAG+"load.use preload ad");
            atNatives = preloadAd.atNatives;
            mNativeAd = preloadAd.mNativeAd;
            // Clearing the donor's reference and flag means its destroy skips this NativeAd, now
            // owned here, and its showAd reports "not load".
            preloadAd.mNativeAd = null;
            preloadAd.isLoaded.set(false);
            isLoaded.set(true);
            // The take-over completes synchronously: onLoaded runs before load returns and no
            // network request is made.
            if (adLoadListener != null) {
                adLoadListener.onLoaded();
            }
            return;
        }
        // The request completes asynchronously; FeedAdNetworkListener later sets isLoaded and
        // mNativeAd on this instance and then calls adLoadListener.
        atNatives = new ATNative(context, mUnitId, new FeedAdNetworkListener(this, adLoadListener));
        atNatives.makeAdRequest();
    }

    /**
     * Only updates the shared static listener; the callbacks registered in showAd still report to
     * the listener passed to showAd.
     */
    @Override
    public void bindShowListener(Activity activity, AdShowListener listener) {
        FeedAd.mAdShowListener = listener;
    }

    @Override
    public void bindDislikeListener(Activity activity, AdShowListener listener) {

    }

    @Override
    public void bindLoadListener(Activity activity, AdLoadListener listener) {
        // ATNative takes its load listener when created, so binding builds the request
        atNatives = new ATNative(activity, mUnitId, new FeedAdNetworkListener(this, listener));
    }

    /**
     * Delegates with "_default_" as para, which showAd stores in the static mPara.
     */
    @Override
    public void showAd(Activity activityMain, ViewGroup viewGroup, AdShowListener adShowListener) {
        showAd(activityMain,viewGroup,"_default_",adShowListener);
    }

    /**
     * Checks run in a fixed order, each reporting its own onError message and returning: loaded
     * flag, ATNative, activity state, then ad content; a null listener only silences these
     * reports.
     */
    @Override
    public void showAd(Activity activityNow, ViewGroup viewGroup, String para, AdShowListener adShowListener) {
        try {
            if (adShowListener != null) {
                FeedAd.mAdShowListener = adShowListener;
            }
            if (!isLoaded()) {
                LogUtils.d(TAG+"show.not load");
                if (adShowListener != null) {
                    adShowListener.onError("not load");
                }
                return;
            }
            if (null == atNatives) {
                LogUtils.d(TAG+"show.ad is null");
                if (adShowListener != null) {
                    adShowListener.onError("ad is null");
                }
                return;

            }
            // mParent is recorded before the activity check, so destroy clears this container even
            // when the show stops there.
            mParent=viewGroup;
            if (activityNow.isFinishing() || activityNow.isDestroyed()) {
                LogUtils.d(TAG+"show.activity is finishing");
                if (adShowListener != null) {
                    adShowListener.onError("activity is finishing");
                }
                return;
            }
            setPara(para);
            if (null == mNativeAd) {
                if (adShowListener != null) {
                    adShowListener.onError("ad content is null");
                }
                return;
            }

            // Clearing old children keeps a repeated show from stacking layouts; the view is added
            // to viewGroup, filling it via MATCH_PARENT, only when it is not already attached
            // somewhere.
            if (anyThinkNativeAdView!=null){
                anyThinkNativeAdView.removeAllViews();
                if (anyThinkNativeAdView.getParent() == null ) {
                    viewGroup.addView(anyThinkNativeAdView,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                }
            }
            LogUtils.d(TAG+"show.");
            // Listeners are set on every show and replace those of an earlier show; an impression
            // maps to onShown.
            mNativeAd.setNativeEventListener(new ATNativeEventListener() {
                @Override
                public void onAdImpressed(ATNativeAdView view,ATAdInfo entity) {
                    LogUtils.d(TAG+"native ad onAdImpressed:\n"+entity.toString());
                    LogUtils.d(TAG+"onAdShow");
                    if (adShowListener != null) {
                        adShowListener.onShown();
                    }
                }
                @Override
                public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                    LogUtils.d(TAG+"native ad onAdClicked:\n" + entity.toString());
                    if (adShowListener != null) {
                        adShowListener.onClose();
                    }
                }
                @Override
                public void onAdVideoStart(ATNativeAdView view) {
                    LogUtils.d(TAG+"native ad onAdVideoStart");
                }
                @Override
                public void onAdVideoEnd(ATNativeAdView view) {
                    LogUtils.d(TAG+"native ad onAdVideoEnd");
                }
                @Override
                public void onAdVideoProgress(ATNativeAdView view, int progress) {
                    LogUtils.d(TAG+"native ad onAdVideoProgress:" + progress);
                }
            });
            mNativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
                @Override
                public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo entity) {
                    LogUtils.d(TAG+"native ad onAdCloseButtonClick");
                    // The ad view is detached from its container before the listener is told, so
                    // it is already gone when onClose runs.
                    if ( view.getParent() != null ) {
                        ((ViewGroup)view.getParent()).removeView(view);
                    }
                    if (adShowListener != null) {
                        adShowListener.onClose();
                    }
                }
            });
            // Order matters: NativeRender builds the layout for the static type,
            // bindSelfRenderView fills it from the ad's material with the prepare info passed
            // along, renderAdContainer puts that layout in the ad view, and prepare then uses the
            // same info.
            ATNativePrepareInfo atNativePrepareExInfo = new ATNativePrepareInfo();
            View mView=NativeRender.getMyView(activityNow,type);
            NativeRender.bindSelfRenderView(activityNow, mNativeAd.getAdMaterial(),mView,atNativePrepareExInfo,type);
            mNativeAd.renderAdContainer(anyThinkNativeAdView, mView);// native ad and parent container binding
            mNativeAd.prepare(anyThinkNativeAdView, atNativePrepareExInfo);
        }catch (Exception e){
            LogUtils.d(TAG+"error,e="+e);
            if (adShowListener != null) {
                adShowListener.onError(e.getMessage());
            }
        }

    }

    /**
     * Created in each load; the view showAd attaches to the caller's container.
     */
    ATNativeAdView anyThinkNativeAdView;
    /**
     * Set by load or bindLoadListener; FeedAdNetworkListener reads getNativeAd from whichever
     * ATNative is here when the load callback fires.
     */
    ATNative atNatives;
    /**
     * The fetched ad: replaced on each successful load, handed over to another instance by load,
     * and destroyed by destroy.
     */
    com.anythink.nativead.api.NativeAd mNativeAd;
    private ViewGroup mParent;

    /**
     * Becomes true when an ad arrives; it is reset only when load hands this instance's ad to
     * another FeedAd.
     */
    final AtomicBoolean isLoaded = new AtomicBoolean();

    /**
     * The wrapper listener calls showAd with the same activity, container and show listener once
     * the load succeeds; para only reaches the load log.
     */
    @Override
    public void loadAndShowAd(Activity activity, String para, ViewGroup viewGroup, AdLoadListener adLoadListener, AdShowListener adShowListener) {
        loadAd(activity, viewGroup, para, new FeedAdLoadThenShowListener(this, adLoadListener, activity, viewGroup, adShowListener));
    }


    @Override
    public boolean isLoaded() {
        return isLoaded.get();
    }
    /**
     * Each step has its own try, so a failure clearing the container does not stop the NativeAd
     * from being destroyed; the loaded flag is left unchanged.
     */
    @Override
    public void destroy() {
        LogUtils.d(TAG+"destroy");
        try{
            if (mParent!=null){
                mParent.removeAllViews();
            }
        }catch (Exception e){
            LogUtils.d(TAG+"destroy,mParent.exception="+e);
        }
        try{
            if (mNativeAd!=null){
                mNativeAd.destory();
            }
        }catch (Exception e){
            LogUtils.d(TAG+"destroy,mATAdView.exception="+e);
        }
    }
    public static void analysisSpecialAd(String AdMsg){
        // All fields start at their defaults, and each key found in AdMsg overrides one of them.
        // Example: "type:2_x:10" gives iType=2 and iX=10, and every other field keeps its default.
        iType=iType_ignore;
        iX=iX_ignore;
        iY=iY_ignore;
        iH=iH_ignore;
        iW=iW_ignore;
        iRefresh=iRefresh_ignore;
        iMore=iMore_ignore;
        try {
            // If reading the orientation throws, the catch below leaves every field at its default
            // and no token is parsed.
            int screenOrientation = ActivityLifecycleTracker.getCurrentActivity().getRequestedOrientation();
            LogUtils.d(TAG+"screenOrientation="+screenOrientation);
            boolean isPortrait = false;
            // Only the two portrait constants count; any other requested orientation, unspecified
            // included, makes the hp and wp keys no-ops.
            if ((screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    || (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)) {
                LogUtils.d(TAG+"isPortrait="+isPortrait);
                isPortrait = true;
            }
            LogUtils.d(TAG+"AdMsg="+AdMsg);
            // Tokens split on "_", with the key before the first ":" and the number after it;
            // unknown keys are skipped, but a token with no value or a non-number throws and stops
            // parsing, keeping fields set so far. Example: "x:10_y_h:50" sets iX=10, then "y"
            // throws, so iY stays 100 and iH stays 80.
            String[] paras=AdMsg.split("_");
            for (int i=0;i<paras.length;i++){
                LogUtils.d(TAG+"paras="+paras[i]);
                switch (paras[i].split(":")[0]){
                    case "type":
                        iType = Integer.parseInt(paras[i].split(":")[1]);
                        LogUtils.d(TAG+"iType="+iType);
                        break;
                    case "x":
                        iX = Integer.parseInt(paras[i].split(":")[1]);
                        LogUtils.d(TAG+"iX="+iX);
                        break;
                    case "y":
                        iY = Integer.parseInt(paras[i].split(":")[1]);
                        LogUtils.d(TAG+"iY="+iY);
                        break;
                    case "h":
                        iH = Integer.parseInt(paras[i].split(":")[1]);
                        LogUtils.d(TAG+"iH="+iH);
                        break;
                    case "w":
                        iW = Integer.parseInt(paras[i].split(":")[1]);
                        LogUtils.d(TAG+"iW="+iW);
                        break;
                    // Later tokens win, so in portrait "hp:50_h:80" leaves iH=80 while
                    // "h:80_hp:50" leaves iH=50. The value is read before the portrait check, so a
                    // bare "hp" throws in any orientation.
                    case "hp": {
                        String value = paras[i].split(":")[1];
                        if(isPortrait) {
                            iH = Integer.parseInt(value);
                            LogUtils.d(TAG+"iHp="+iH);
                        }
                        break;
                    }
                    // Same rules as hp, applied to iW.
                    case "wp": {
                        String value = paras[i].split(":")[1];
                        if(isPortrait) {
                            iW = Integer.parseInt(value);
                            LogUtils.d(TAG+"iWp="+iW);
                        }
                        break;
                    }
                    case "refresh":
                        iRefresh = Integer.parseInt(paras[i].split(":")[1]);
                        LogUtils.d(TAG+"iRefresh="+iRefresh);
                        break;
                    case "more":
                        iMore = Integer.parseInt(paras[i].split(":")[1]);
                        LogUtils.d(TAG+"iMore="+iMore);
                        break;
                }
            }
        } catch (Exception e) {
            LogUtils.e(true, TAG+"analysisSpecialAd error,e=" + e);
        }
    }

    /**
     * get the corresponding int value by para string
     * Parameter format a:1_b:2
     */
    public static int getParaIntValue(String para, String type) {
        LogUtils.d(TAG+"getParaIntValue="+para);
        // Returns 0 when para is null, the key is absent, or parsing fails before a match; a
        // repeated key keeps the last parsed value. Only matching tokens are parsed, so
        // "a:1_b:2_a:3" with type "a" gives 3, while "a:1_a:x_a:3" stops at "a:x" and gives 1.
        int result = 0;
        if (para == null) {
            return result;
        }
        try {
            String[] paras = para.split("_");
            for (int i = 0; i < paras.length; i++) {
                if (type.equals(paras[i].split(":")[0])) {
                    result = Integer.parseInt(paras[i].split(":")[1]);
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG+"getParaIntValue error,e=" + e);
        }
        LogUtils.d(TAG+"getParaIntValue "+type+" = "+result);
        return result;
    }

    /**
     * True for types 0, 1, 2 and 5, which is every TYPE_ constant except PLAN_B, PLAN_C and
     * SPECIAL_SPLASH.
     */
    private boolean isInsert(){
        return (type ==TYPE_FEED_AD || type ==TYPE_FEED_INTERSTITIAL_AD || type ==TYPE_FEED_SPECIAL_AD_PLAN_A || type ==TYPE_FEED_SPECIAL_AD_PLAN_D);
    }


}
