/*
 * Provides an empty activity with a dimmed, translucent-looking root for dialog-style ads, which
 * the ad helpers attach once it becomes the current activity.
 */
package com.gallavik.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.gallavik.utils.LogUtils;

/**
 * 弹窗类广告的承载页：空白透明，广告由 FeedDialogAdHelper / NativeDialogAdHelper / FeedAdHelper5
 * 在其成为当前 activity 后加到内容上
 */
public class AdBaseActivity extends Activity {
    private static final String TAG = "AdBaseActivity.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG + "onCreate");
        FrameLayout root = new FrameLayout(this);
        // The #80000000 value is half-alpha black, so the page dims whatever shows behind the
        // dialog ad.
        root.setBackgroundColor(Color.parseColor("#80000000"));
        setContentView(root);
    }
}
