/*
 * Callbacks that report how an ad load ends: success, an error with a message, or a timeout.
 */
package com.gallavik.ad;

/**
 * 广告加载回调
 */
public interface AdLoadListener {
    void onLoaded();

    void onError(String error);

    void onTimeout();
}
