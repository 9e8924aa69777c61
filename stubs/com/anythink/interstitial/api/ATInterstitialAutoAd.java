// Stand-in for the AnyThink (TopOn) ad SDK: a plain local placeholder ad, no network.
package com.anythink.interstitial.api;

import com.anythink.core.common.PlaceholderAd;

public class ATInterstitialAutoAd {
    /** 进入广告场景（只记日志） */
    public static void entryAdScenario(String placementId, String scenarioId) {
        PlaceholderAd.log("ATInterstitialAutoAd.entryAdScenario placementId=" + placementId + ",scenario=" + scenarioId);
    }
}
