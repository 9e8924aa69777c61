package com.mbridge.msdk.interstitial.view;

final class HideViewTask implements Runnable {

    final MBInterstitialActivity activity;

    HideViewTask(MBInterstitialActivity activity) {

        super();
        this.activity = activity;

    }

    @Override
    public final void run() {

        // The view is checked first because it may still be null; setVisibility(8) is View.GONE.
        if (MBInterstitialActivity.a(this.activity) != null) {
            MBInterstitialActivity.a(this.activity).setVisibility(8);
        }

    }

}
