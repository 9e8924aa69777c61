/*
 * Builds and fills the self-rendered feed ad views. getMyView inflates a fresh layout chosen by
 * the feed type, plus an online "feed_banner_ui" value for plan C. It stores the chosen layout id
 * through FeedAd.setUseUI. bindSelfRenderView then fills that view from the ad material. It
 * applies optional online settings: a full-screen cover layout, close icon size, a delayed close
 * button and a close chance. It also adds banner- or splash-specific extras based on the id read
 * back from FeedAd.getUseUIId. Finally it registers the main image view with the prepare info.
 */
package com.gallavik.ad;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anythink.nativead.api.ATNativeMaterial;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.bumptech.glide.Glide;
import com.gallavik.R;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SPUtils;
import com.gallavik.utils.SizeUtils;
import com.gallavik.utils.ThreadUtils;

/**
 * feed广告view
 */
public class NativeRender {
    private static final String TAG = "NativeRender.";
    /*
     * 通过getMyView()来获得一个广告View
     */
    public static View getMyView(Context context, int type) {
        // 每次按 type 新建：不同类型、同时展示的信息流广告不能共用一个 view
        int feedUIId=0;
        View view;
        // Unrecognised types fall through to the last branch and use layout_feed_ad_1, the same
        // layout as the interstitial type.
        if(type == FeedAd.TYPE_FEED_AD) {
            LogUtils.d(TAG+"Show feed plan 2");
            view = LayoutInflater.from(context).inflate(R.layout.layout_feed_ad_2, null);
        } else if(type == FeedAd.TYPE_FEED_INTERSTITIAL_AD) {
            LogUtils.d(TAG+"Show feed plan 1");
            view = LayoutInflater.from(context).inflate(R.layout.layout_feed_ad_1, null);
        } else if(type == FeedAd.TYPE_FEED_SPECIAL_AD_PLAN_A){
            LogUtils.d(TAG+"Show feed plan A");
            view = LayoutInflater.from(context).inflate(R.layout.layout_feed_ad_4, null);
        } else if(type == FeedAd.TYPE_FEED_SPECIAL_AD_PLAN_B){
            LogUtils.d(TAG+"Show feed plan B");
            view = LayoutInflater.from(context).inflate(R.layout.layout_feed_ad_5, null);
        } else if(type == FeedAd.TYPE_FEED_SPECIAL_AD_PLAN_C){
            LogUtils.d(TAG+"Show feed plan C");
            // 1 selects banner_01 and 2 selects banner_02. Any other value, including the default
            // 0, uses layout_feed_ad_5.
            int feedBannerUi=SPUtils.getInt("feed_banner_ui",0);
            if (feedBannerUi==1){
                feedUIId=R.layout.layout_feed_ad_banner_01;
            }else if (feedBannerUi==2){
                feedUIId=R.layout.layout_feed_ad_banner_02;
            }else {
                feedUIId=R.layout.layout_feed_ad_5;
            }
            view = LayoutInflater.from(context).inflate(feedUIId, null);
        } else if(type == FeedAd.TYPE_FEED_SPECIAL_AD_PLAN_D){
            LogUtils.d(TAG+"Show feed plan D");
            view = LayoutInflater.from(context).inflate(R.layout.layout_feed_ad_inster_03, null);
        }else if(type == FeedAd.TYPE_FEED_SPECIAL_SPLASH){
            LogUtils.d(TAG+"Show feed plan splash");
            feedUIId=R.layout.layout_feed_ad_splash;
            view = LayoutInflater.from(context).inflate(R.layout.layout_feed_ad_splash, null);
        }else{
            LogUtils.d(TAG+"Show feed plan is null");
            view = LayoutInflater.from(context).inflate(R.layout.layout_feed_ad_1, null);
        }
        // feedUIId stays 0 for every type except plan C and splash. In those cases the banner and
        // splash extras in bindSelfRenderView do not apply.
        FeedAd.setUseUI(feedUIId);
        return view;
    }

    // 用调用方传入的 view（刚从 getMyView 取得），不留静态引用：广告所在页面销毁后可回收
    public static void bindSelfRenderView(Context context, ATNativeMaterial material, View view, ATNativePrepareInfo nativePrepareInfo, int type) {
        try {
            // Every lookup sits inside the try, so a layout missing one of these ids goes straight
            // to the catch. The rest of the binding, including setMainImageView, is then skipped.
            ImageView closeIv = view.findViewById(R.id.closeIv);
            ImageView largeIv = view.findViewById(R.id.largeIv);
            TextView contentTv = view.findViewById(R.id.contentTv);
            TextView ctaTv = view.findViewById(R.id.ctaTv);

            LogUtils.d(TAG+"TEST01");

            int UIid = FeedAd.getUseUIId();
            String Para = FeedAd.getPara();
            // The cover layout needs both "feed_cover" set to 1 and FeedAdHelper5.isOpenCover.
            // Otherwise it is forced off.
            int isNeedAllScreen = SPUtils.getInt("feed_cover", 0);
            if(isNeedAllScreen == 1 && !FeedAdHelper5.isOpenCover){
                isNeedAllScreen = 0;
                LogUtils.d(TAG+"isNeedAllScreen is close");
            }

            LogUtils.d(TAG+"TEST02");
            if(isNeedAllScreen == 1){
                LogUtils.d(TAG+"isNeedAllScreen");
                // The fields read below (FeedAd.iX, iY, iW and iH) are the ones used after this
                // call has parsed the current para.
                FeedAd.analysisSpecialAd(FeedAd.getPara());
                LinearLayout adLayout = view.findViewById(R.id.adLayout);
                int adWidth = 0;
                int adHeight = 0;
                // A size of 0 means MATCH_PARENT. Any other size gets 1 dp added, so iW 80 becomes
                // dp2px(81).
                if(FeedAd.iW  == 0){
                    adWidth = LinearLayout.LayoutParams.MATCH_PARENT;
                }else{
                    adWidth = SizeUtils.dp2px(FeedAd.iW +1);
                }
                if(FeedAd.iH == 0){
                    adHeight = LinearLayout.LayoutParams.MATCH_PARENT;
                }else{
                    adHeight = SizeUtils.dp2px(FeedAd.iH +1);
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adWidth, adHeight);
                // The sign of each offset picks the anchored edge. Positive values measure from
                // the left or top, and negative values measure from the right or bottom with 1 dp
                // added. For example, iX -10 and iY 20 give rightMargin dp2px(11), topMargin
                // dp2px(21) and TOP|END.
                if(FeedAd.iX> 0 && FeedAd.iY > 0){
                    lp.leftMargin = SizeUtils.dp2px(FeedAd.iX+1);
                    lp.topMargin = SizeUtils.dp2px(FeedAd.iY+1);
                    lp.gravity = Gravity.TOP;
                }else if(FeedAd.iX < 0 && FeedAd.iY > 0){
                    lp.rightMargin = SizeUtils.dp2px(1 - FeedAd.iX);
                    lp.topMargin = SizeUtils.dp2px(FeedAd.iY+1);
                    lp.gravity = Gravity.TOP|Gravity.END;
                }else if(FeedAd.iX > 0 && FeedAd.iY < 0){
                    lp.leftMargin =SizeUtils.dp2px(FeedAd.iX +1);
                    lp.bottomMargin = SizeUtils.dp2px(1 - FeedAd.iY);
                    lp.gravity = Gravity.BOTTOM|Gravity.START;
                }else if(FeedAd.iX < 0 && FeedAd.iY < 0){
                    lp.rightMargin = SizeUtils.dp2px(1 - FeedAd.iX);
                    lp.bottomMargin = SizeUtils.dp2px(1 - FeedAd.iY);
                    lp.gravity = Gravity.BOTTOM|Gravity.END;
                }else if(FeedAd.iX == 0&& FeedAd.iY > 0){
                    lp.topMargin = SizeUtils.dp2px(FeedAd.iY+1);
                    lp.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
                }else if(FeedAd.iX == 0&& FeedAd.iY < 0){
                    lp.bottomMargin = SizeUtils.dp2px(1 - FeedAd.iY);
                    lp.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
                }else if(FeedAd.iX > 0 && FeedAd.iY == 0){
                    lp.leftMargin =SizeUtils.dp2px(FeedAd.iX +1);
                    lp.gravity = Gravity.CENTER_VERTICAL;
                }else if(FeedAd.iX < 0 && FeedAd.iY == 0){
                    lp.rightMargin =SizeUtils.dp2px(1 - FeedAd.iX);
                    lp.gravity = Gravity.CENTER_VERTICAL|Gravity.END;
                }
                else if(FeedAd.iX == 0 && FeedAd.iY == 0){
                    lp.gravity =  Gravity.CENTER;
                }
                adLayout.setLayoutParams(lp);
            }
            LogUtils.d(TAG+"TEST03");

            int closeDelay = 0;
            String closeIvSize = "0";
            try {
                // If "feed_delay_show_close" is not a number, closeIvSize is already read but
                // closeDelay stays 0.
                closeIvSize = SPUtils.getString("feed_close_size", "0");
                closeDelay = Integer.parseInt(SPUtils.getString("feed_delay_show_close", "0"));
            }catch (Exception e){
                LogUtils.d(TAG+"Get closeIv error,e="+e);
            }
            // Icon sizes apply only to TYPE_FEED_AD and TYPE_FEED_INTERSTITIAL_AD. Other types,
            // and sizes other than "0", "1" and "2", keep the layout's own drawable.
            if (closeIvSize.equals("0")) {
                if (type == FeedAd.TYPE_FEED_AD) {
                    closeIv.setBackgroundResource(R.drawable.ic_feed_ad_close_2);
                } else if (type == FeedAd.TYPE_FEED_INTERSTITIAL_AD) {
                    closeIv.setBackgroundResource(R.drawable.ic_feed_ad_close_1);
                }
            }else if(closeIvSize.equals("1")){
                if (type == FeedAd.TYPE_FEED_AD) {
                    closeIv.setBackgroundResource(R.drawable.ic_feed_ad_close_2_1);
                } else if (type == FeedAd.TYPE_FEED_INTERSTITIAL_AD) {
                    closeIv.setBackgroundResource(R.drawable.ic_feed_ad_close_1_1);
                }
            }else if(closeIvSize.equals("2")){
                if (type == FeedAd.TYPE_FEED_AD) {
                    closeIv.setBackgroundResource(R.drawable.ic_feed_ad_close_2_2);
                } else if (type == FeedAd.TYPE_FEED_INTERSTITIAL_AD) {
                    closeIv.setBackgroundResource(R.drawable.ic_feed_ad_close_1_2);
                }
            }

            // The button is hidden first and shown again by the posted task after closeDelay, as
            // passed to runOnUiThreadDelayed.
            if(closeDelay > 0){
                closeIv.setVisibility(View.GONE);
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    closeIv.setVisibility(View.VISIBLE);
                }, closeDelay);
            }


            if(material.getIconImageUrl() == null) {
                LogUtils.d(TAG+"show.mFeedAd.getImageList() is null");
            }
            Glide.with(context).load(material.getMainImageUrl()).into(largeIv);
            contentTv.setText(material.getDescriptionText());
            ctaTv.setText(material.getCallToActionText());
            // The para's "chance" value comes first. When it is 0, "feed_close_chance" applies,
            // replaced by the per-type key when that key is non-zero. For example, with iType 4, a
            // general value of 30 and a banner value of 50, the result is 50. With a banner value
            // of 0, it is 30.
            int closeChance = FeedAd.getParaIntValue(Para,"chance");
            LogUtils.d(TAG+"show.closeChance is "+ closeChance);

            if(closeChance == 0){
                closeChance = SPUtils.getInt("feed_close_chance", 0);
                int FEED_CLOSE_CHANCE =0;

                if(FeedAd.iType ==3){
                    FEED_CLOSE_CHANCE = SPUtils.getInt("feed_close_chance_square", 0);
                }else if(FeedAd.iType ==4 ){
                    FEED_CLOSE_CHANCE = SPUtils.getInt("feed_close_chance_banner", 0);
                } else if(FeedAd.iType ==5){
                    FEED_CLOSE_CHANCE = SPUtils.getInt("feed_close_chance_insert", 0);
                }
                if(FEED_CLOSE_CHANCE !=0){
                    closeChance = FEED_CLOSE_CHANCE;
                }
                LogUtils.d(TAG+"show.closeChance is FEED_CLOSE_CHANCE ="+ closeChance);
            }

            if(closeChance > 0){
                // random falls in 0–99. With closeChance 30, draws 0–29 (about 30%) leave the
                // button unclickable with no close listener. Draws 30–99 register it as the close
                // view with an onClose listener. A value of 100 or more always takes the first
                // branch.
                int random = (int) (Math.random() * 100);
                if (random < closeChance) {
                    LogUtils.d(TAG+"show.closeIv false");
                    closeIv.setClickable(false);
                }else {
                    LogUtils.d(TAG+"show.closeIv true");
                    nativePrepareInfo.setCloseView(closeIv);
                    closeIv.setOnClickListener(v -> {
                        if (FeedAd.mAdShowListener != null) {
                            FeedAd.mAdShowListener.onClose();
                        }
                    });
                }
            }else {
                // With no chance set, the button gets the onClose listener but is not passed to
                // setCloseView.
                LogUtils.d(TAG+"show.closeIv true");
                closeIv.setOnClickListener(v -> {
                    if (FeedAd.mAdShowListener != null) {
                        FeedAd.mAdShowListener.onClose();
                    }
                });
            }

            LogUtils.d(TAG+"TEST04");

            //only for banner plan
            if(UIid ==  R.layout.layout_feed_ad_banner_01){
                // This overrides the material's call-to-action text set above and copies the
                // description into a second text view.
                ctaTv.setText("立即查看");
                TextView contentTv2 =view.findViewById(R.id.contentTv2);
                contentTv2.setText(material.getDescriptionText());
            }else if(UIid ==  R.layout.layout_feed_ad_splash){
                LogUtils.d(TAG+"layout_feed_ad_splash");
                // Counts down 3, 2, 1 at 0, 1000 and 2000, then swaps the countdown for the close
                // button at 3000. This happens even if closeDelay already scheduled the button to
                // appear.
                TextView timeIv =view.findViewById(R.id.timeIv);
                closeIv.setVisibility(View.GONE);
                timeIv.setVisibility(View.VISIBLE);
                timeIv.setText("3");
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    timeIv.setText("2");
                }, 1000);
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    timeIv.setText("1");
                }, 2000);
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    closeIv.setVisibility(View.VISIBLE);
                    timeIv.setVisibility(View.GONE);
                }, 3000);
            }
            LogUtils.d(TAG + "show.set renderAd");
            // The main image view is registered last, so it is reached only if every step above
            // ran without throwing.
            nativePrepareInfo.setMainImageView(largeIv);
        } catch (Exception e){
            LogUtils.d(TAG+"show.renderAd error,e="+e);
        }
    }
}
