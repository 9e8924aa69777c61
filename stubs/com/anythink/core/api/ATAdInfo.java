// Stand-in for the AnyThink (TopOn) ad SDK: a plain local placeholder ad, no network.
package com.anythink.core.api;

/** 一次广告展示的信息（占位广告，没有真实的广告平台） */
public class ATAdInfo {
    private final String placementId;
    private final String adFormat;

    public ATAdInfo(String placementId, String adFormat) {
        this.placementId = placementId;
        this.adFormat = adFormat;
    }

    @Override
    public String toString() {
        return "ATAdInfo{placementId=" + placementId + ", adFormat=" + adFormat + ", network=placeholder}";
    }
}
