/*
 * Callbacks for an ad being shown: shown, closed, reward granted, or an error with a message.
 */
package com.gallavik.ad;

/**
 * 广告展示回调
 */
public interface AdShowListener {
    void onShown();

    void onClose();

    void onRewarded();

    void onError(String error);
}
