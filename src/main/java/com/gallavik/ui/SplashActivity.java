/*
 * Shows a white launch screen with the app name centred on it and keeps a static reference to the
 * live instance, so other code can reach it and can tell whether it has ended. Permission results
 * that arrive here are passed to PromoSDK and PermissionUtils. The finished flag turns true only
 * when the instance that is currently referenced is destroyed.
 */
package com.gallavik.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gallavik.promo.PromoSDK;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.PermissionUtils;

/**
 * 启动页：只显示应用名，隐私、初始化与开屏由 ActivityTracker 在 onResume 时驱动
 */
public class SplashActivity extends Activity {
    private static final String TAG = "SplashActivity.";

    /**
     * Set in onCreate and cleared only by the same instance in onDestroy.
     */
    private static SplashActivity mSplashActivity;
    // 启动页已结束
    public static boolean SPLASH_ACTIVITY_IS_GAMEOVER = false;

    public static Activity getSplashActivity() {
        return mSplashActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG + "onCreate");
        mSplashActivity = this;
        // Reset here, so a new launch reads as not finished even after an earlier splash has
        // ended.
        SPLASH_ACTIVITY_IS_GAMEOVER = false;

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.WHITE);
        TextView name = new TextView(this);
        name.setText(AppUtils.getAppName());
        name.setTextSize(24);
        name.setTextColor(Color.BLACK);
        root.addView(name, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to both handlers; PermissionUtils ignores every request code except its own.
        PromoSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG + "onDestroy");
        // The identity check stops an older splash that is destroyed after a newer one was created
        // from clearing the newer reference or marking it as finished.
        if (mSplashActivity == this) {
            mSplashActivity = null;
            SPLASH_ACTIVITY_IS_GAMEOVER = true;
        }
    }
}
