/*
 * Provides an empty full-screen activity with a white root, which the feed splash ad is attached
 * to once it becomes the current activity.
 */
package com.gallavik.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.gallavik.utils.LogUtils;

/**
 * 信息流开屏（FeedSplashAdHelper）的承载页：全屏空白，广告在其成为当前 activity 后加到内容上
 */
public class AdBaseActivity2 extends Activity {
    private static final String TAG = "AdBaseActivity2.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG + "onCreate");
        FrameLayout root = new FrameLayout(this);
        // An opaque white background hides the page underneath while the splash ad loads.
        root.setBackgroundColor(Color.WHITE);
        setContentView(root);
    }
}
