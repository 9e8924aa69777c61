// Stand-in for the AnyThink (TopOn) ad SDK: a plain local placeholder ad, no network.
package com.anythink.core.api;

/** 下载类广告的二次确认信息；占位广告不会给出 */
public class ATNetworkConfirmInfo {
}
