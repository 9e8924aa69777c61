// Stand-in for the AnyThink (TopOn) ad SDK: a plain local placeholder ad, no network.
package com.anythink.nativead.api;

import android.content.Context;

import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.common.PlaceholderAd;

import java.util.Map;

/**
 * 原生广告请求。setLocalExtra 给了 "key_width"/"key_height"（模板尺寸）的请求得到模板（express）广告，
 * 没给的得到自渲染广告。
 */
public class ATNative {
    private final String placementId;
    private final ATNativeNetworkListener listener;
    private Map<String, Object> localExtra;
    private NativeAd cached;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public void makeAdRequest() {
        final AdError error = PlaceholderAd.checkLoad(placementId);
        final int width = size("key_width");
        final int height = size("key_height");
        PlaceholderAd.log("ATNative.makeAdRequest placementId=" + placementId + ",width=" + width + ",height=" + height);
        // As with the other formats, success or failure is reported after the fixed LOAD_DELAY_MS
        // on the main thread, not after a real network request.
        PlaceholderAd.post(() -> {
            if (error != null) {
                if (listener != null) listener.onNativeAdLoadFail(error);
                return;
            }
            cached = new NativeAd(placementId, width > 0 || height > 0, width, height);
            if (listener != null) listener.onNativeAdLoaded();
        }, PlaceholderAd.LOAD_DELAY_MS);
    }

    private int size(String key) {
        Object v = localExtra == null ? null : localExtra.get(key);
        if (v instanceof Number) return ((Number) v).intValue();
        try {
            return v == null ? 0 : Integer.parseInt(v.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 取走缓存的广告（取一次后缓存为空） */
    public NativeAd getNativeAd() {
        NativeAd ad = cached;
        cached = null;
        return ad;
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(cached != null);
    }

    public static void entryAdScenario(String placementId, String scenarioId) {
        PlaceholderAd.log("ATNative.entryAdScenario placementId=" + placementId + ",scenario=" + scenarioId);
    }
}
