/*
 * Gets load results for NativeDialogAdHelper: every outcome clears the loading flag so loadAd can
 * run again, and only success sets isLoaded.
 */
package com.gallavik.ad;

import com.gallavik.utils.LogUtils;

class NativeDialogLoadListener implements AdLoadListener {
    @Override
    public void onLoaded() {
        LogUtils.d("Native dialog load.success");
        NativeDialogAdHelper.mAdLoading.set(false);
        NativeDialogAdHelper.isLoaded.set(true);
    }

    @Override
    public void onError(final String e) {
        LogUtils.e("Native dialog load.error." + "e=" + e);
        NativeDialogAdHelper.mAdLoading.set(false);
    }

    @Override
    public void onTimeout() {
        LogUtils.d("Native dialog load.timeout");
        NativeDialogAdHelper.mAdLoading.set(false);
    }
}
