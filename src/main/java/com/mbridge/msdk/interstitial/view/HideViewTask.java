package com.mbridge.msdk.interstitial.view;

import android.view.View;

final class HideViewTask implements Runnable {

    final MBInterstitialActivity activity;

    HideViewTask(MBInterstitialActivity activity) {

        super();
        this.activity = activity;

    }

    @Override
    public final void run() {

        // The view is checked first because it may still be null.
        if (MBInterstitialActivity.a(this.activity) != null) {
            MBInterstitialActivity.a(this.activity).setVisibility(View.GONE);
        }

    }

}
