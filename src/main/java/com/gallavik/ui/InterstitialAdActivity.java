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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.parseColor("#80000000"));
        setContentView(root);

        FeedAd ad = FeedInterstitialAdHelper.getAd();
        if (ad == null) {
            LogUtils.d(TAG + "ad is null");
            finish();
            return;
        }
        FrameLayout container = new FrameLayout(this);
        root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ad.showAd(this, container, new AdShowListener() {
            @Override
            public void onShown() {
                LogUtils.d(TAG + "onShown");
            }

            @Override
            public void onClose() {
                LogUtils.d(TAG + "onClose");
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
}
