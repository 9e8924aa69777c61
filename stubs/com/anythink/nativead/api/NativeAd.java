// Stand-in for the AnyThink (TopOn) ad SDK: a plain local placeholder ad, no network.
package com.anythink.nativead.api;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.common.PlaceholderAd;

/**
 * 一条原生广告。模板广告自己画（纯色块 + 关闭按钮）；自渲染广告把调用方的视图放进容器，
 * 关闭按钮用 ATNativePrepareInfo.setCloseView 给的视图。
 */
public class NativeAd {
    private final boolean express;
    private final int width;
    private final int height;
    private final ATAdInfo adInfo;
    private final ATNativeMaterial material;
    private ATNativeEventListener eventListener;
    private ATNativeDislikeListener dislikeListener;
    private boolean impressed;

    NativeAd(String placementId, boolean express, int width, int height) {
        this.express = express;
        this.width = width;
        this.height = height;
        this.adInfo = new ATAdInfo(placementId, "native");
        // The material is fixed placeholder text, where the real SDK fills it from the ad that was
        // served.
        this.material = new ATNativeMaterial("这是一条本地占位测试广告", "查看详情");
    }

    public boolean isNativeExpress() {
        return express;
    }

    public ATAdInfo getAdInfo() {
        return adInfo;
    }

    public ATNativeMaterial getAdMaterial() {
        return material;
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        this.eventListener = listener;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
        this.dislikeListener = listener;
    }

    /** 把广告放进容器：模板广告放占位视图，自渲染广告放 selfRenderView */
    public void renderAdContainer(ATNativeAdView view, View selfRenderView) {
        if (view == null) return;
        view.removeAllViews();
        if (express) {
            View adView = PlaceholderAd.makeView(view.getContext(), "Native AD", 0xFF546E7A, null, v -> dislike(view));
            view.addView(adView, new FrameLayout.LayoutParams(
                    width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                    height > 0 ? height : PlaceholderAd.dp(view.getContext(), 250), Gravity.CENTER));
        } else if (selfRenderView != null) {
            PlaceholderAd.remove(selfRenderView);
            view.addView(selfRenderView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** 注册点击、关闭按钮，随后报告展示 */
    public void prepare(ATNativeAdView view, ATNativePrepareInfo info) {
        if (view == null) return;
        view.setOnClickListener(v -> {
            if (eventListener != null) eventListener.onAdClicked(view, adInfo);
        });
        if (info != null && info.getCloseView() != null) {
            info.getCloseView().setOnClickListener(v -> dislike(view));
        }
        // The impression is reported on the next main-loop pass after prepare, whether or not the
        // view is on screen, unlike the real SDK, which reports it when the ad is actually shown.
        PlaceholderAd.post(() -> {
            if (impressed) return;
            impressed = true;
            if (eventListener != null) eventListener.onAdImpressed(view, adInfo);
        }, 0);
    }

    private void dislike(ATNativeAdView view) {
        if (dislikeListener != null) dislikeListener.onAdCloseButtonClick(view, adInfo);
    }

    public void destory() {
        eventListener = null;
        dislikeListener = null;
    }
}
