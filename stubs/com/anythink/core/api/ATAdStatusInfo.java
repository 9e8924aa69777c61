// Stand-in for the AnyThink (TopOn) ad SDK: a plain local placeholder ad, no network.
package com.anythink.core.api;

/** checkAdStatus() 的结果 */
public class ATAdStatusInfo {
    private final boolean isLoading;
    private final boolean isReady;

    public ATAdStatusInfo(boolean isLoading, boolean isReady) {
        this.isLoading = isLoading;
        this.isReady = isReady;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public boolean isReady() {
        return isReady;
    }
}
