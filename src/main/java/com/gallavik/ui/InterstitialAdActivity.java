/*
 * Shows the feed interstitial that FeedInterstitialAdHelper has preloaded, centred over a dimmed
 * background. The page finishes when the ad closes or fails. When it is destroyed it releases the
 * ad and starts loading the next one, so that one is ready for the next show.
 */
package com.gallavik.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gallavik.ad.AdShowListener;
import com.gallavik.ad.FeedAd;
import com.gallavik.ad.FeedInterstitialAdHelper;
import com.gallavik.utils.LogUtils;

/**
 * 展示 FeedInterstitialAdHelper 预加载的信息流插屏，广告关闭或出错时结束
 */
public class InterstitialAdActivity extends Activity {
    private static final String TAG = "InterstitialAdActivity.";
    private FeedAd mAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.parseColor("#80000000"));
        setContentView(root);

        // A null ad means nothing is loaded, so the page closes at once and onDestroy skips the
        // release and reload.
        mAd = FeedInterstitialAdHelper.getAd();
        if (mAd == null) {
            LogUtils.d(TAG + "ad is null");
            finish();
            return;
        }
        FrameLayout container = new FrameLayout(this);
        // The ad container is full width and as tall as its content, centred over the dim
        // background.
        root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mAd.showAd(this, container, new AdShowListener() {
            @Override
            public void onShown() {
                LogUtils.d(TAG + "onShown");
            }

            @Override
            public void onClose() {
                LogUtils.d(TAG + "onClose");
                // Closing or an error ends the page; onDestroy then releases this ad and loads the
                // next one.
                finish();
            }

            @Override
            public void onRewarded() {
                LogUtils.d(TAG + "onRewarded");
            }

            @Override
            public void onError(String e) {
                LogUtils.d(TAG + "onError " + e);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 展示过的广告不能再用：释放，并预加载下一条
        if (mAd != null) {
            mAd.destroy();
            FeedInterstitialAdHelper.loadAd();
        }
    }
}
