// Stand-in for the AnyThink (TopOn) ad SDK: a plain local placeholder ad, no network.
package com.anythink.nativead.api;

/** 自渲染广告的素材：占位文字，图片地址为空（不拉取图片） */
public class ATNativeMaterial {
    private final String descriptionText;
    private final String callToActionText;

    ATNativeMaterial(String descriptionText, String callToActionText) {
        this.descriptionText = descriptionText;
        this.callToActionText = callToActionText;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public String getCallToActionText() {
        return callToActionText;
    }

    public String getIconImageUrl() {
        return null;
    }

    public String getMainImageUrl() {
        return null;
    }
}
