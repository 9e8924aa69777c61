// Stand-in for the AnyThink (TopOn) ad SDK: a plain local placeholder ad, no network.
package com.anythink.nativead.api;

import android.view.View;

/** 自渲染广告交给 prepare 的视图：关闭按钮、主图（占位广告没有图片，主图不用） */
public class ATNativePrepareInfo {
    private View closeView;

    public void setCloseView(View closeView) {
        this.closeView = closeView;
    }

    public View getCloseView() {
        return closeView;
    }

    public void setMainImageView(View mainImageView) {
    }
}
