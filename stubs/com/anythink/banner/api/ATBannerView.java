// Stand-in for the AnyThink (TopOn) ad SDK: a plain local placeholder ad, no network.
package com.anythink.banner.api;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.common.PlaceholderAd;

/** 横幅：广告就显示在这个 FrameLayout 里 */
public class ATBannerView extends FrameLayout {
    private String placementId;
    private ATBannerListener listener;
    private View adView;
    private ATAdInfo adInfo;
    /** 已加载，还没报告展示 */
    private boolean showPending;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    /**
     * Loads nothing from the network: after PlaceholderAd.LOAD_DELAY_MS it shows a local
     * placeholder view and never calls onBannerAutoRefreshed or onBannerAutoRefreshFail, unlike
     * the SDK, whose loaded banners can refresh on their own.
     */
    public void loadAd() {
        final String id = placementId;
        final AdError error = PlaceholderAd.checkLoad(id);
        PlaceholderAd.log("ATBannerView.loadAd placementId=" + id);
        PlaceholderAd.post(() -> {
            if (error != null) {
                if (listener != null) listener.onBannerFailed(error);
                return;
            }
            removeAllViews();
            adInfo = new ATAdInfo(id, "banner");
            adView = PlaceholderAd.makeView(getContext(), "Banner AD", 0xFF3F51B5, v -> {
                if (listener != null) listener.onBannerClicked(adInfo);
            }, v -> close());
            addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    PlaceholderAd.dp(getContext(), 50), Gravity.CENTER));
            showPending = true;
            if (listener != null) listener.onBannerLoaded();
            if (isAttachedToWindow()) reportShow();
        }, PlaceholderAd.LOAD_DELAY_MS);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (showPending) {
            PlaceholderAd.post(this::reportShow, 0);
        }
    }

    private void reportShow() {
        if (!showPending || adView == null) return;
        showPending = false;
        if (listener != null) listener.onBannerShow(adInfo);
    }

    private void close() {
        PlaceholderAd.remove(adView);
        adView = null;
        showPending = false;
        if (listener != null) listener.onBannerClose(adInfo);
    }

    public void destroy() {
        removeAllViews();
        adView = null;
        showPending = false;
        listener = null;
    }
}
