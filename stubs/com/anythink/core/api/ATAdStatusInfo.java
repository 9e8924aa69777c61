// Stand-in for the AnyThink (TopOn) ad SDK: a plain local placeholder ad, no network.
package com.anythink.core.api;

/** checkAdStatus() 的结果 */
public class ATAdStatusInfo {
    private final boolean isReady;

    public ATAdStatusInfo(boolean isReady) {
        this.isReady = isReady;
    }

    public boolean isReady() {
        return isReady;
    }
}
