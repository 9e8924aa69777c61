// Stand-in for MBridge (Mintegral) SDK internals: only what the two com/mbridge files need to compile.
package com.mbridge.msdk.interstitial.view;

import android.app.Activity;
import android.view.View;

/** 插屏 activity（只留 HideViewTask 用到的取视图方法） */
public class MBInterstitialActivity extends Activity {
    private View loadingView;

    static View a(MBInterstitialActivity activity) {
        return activity.loadingView;
    }
}
