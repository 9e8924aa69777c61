// Stand-in for the AnyThink (TopOn) ad SDK: a plain local placeholder ad, no network.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.common.PlaceholderAd;


/** 激励视频：盖住 activity，"播放"几秒后发奖励，点关闭按钮关闭（播完前关闭没有奖励） */
public class ATRewardVideoAd {
    /** 模拟的播放时长 */
    public static final long PLAY_MS = 3000;
    private final String placementId;
    private ATRewardVideoListener listener;
    private boolean ready;
    private FrameLayout adView;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        final AdError error = PlaceholderAd.checkLoad(placementId);
        PlaceholderAd.log("ATRewardVideoAd.load placementId=" + placementId);
        PlaceholderAd.post(() -> {
            if (error != null) {
                if (listener != null) listener.onRewardedVideoAdFailed(error);
                return;
            }
            ready = true;
            if (listener != null) listener.onRewardedVideoAdLoaded();
        }, PlaceholderAd.LOAD_DELAY_MS);
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        PlaceholderAd.log("ATRewardVideoAd.show placementId=" + placementId);
        if (!ready || adView != null) {
            PlaceholderAd.log("ATRewardVideoAd.show: no ad ready");
            return;
        }
        final ATAdInfo info = new ATAdInfo(placementId, "rewarded_video");
        final FrameLayout view = PlaceholderAd.makeView(activity, "Reward AD", 0xFFD81B60, v -> {
            if (listener != null) listener.onRewardedVideoAdPlayClicked(info);
        }, v -> close(info));
        if (!PlaceholderAd.cover(activity, view)) {
            PlaceholderAd.log("ATRewardVideoAd.show: activity is finishing");
            return;
        }
        ready = false;
        adView = view;
        PlaceholderAd.post(() -> {
            if (listener != null) listener.onRewardedVideoAdPlayStart(info);
        }, 0);
        // The reward and play end come from a fixed PLAY_MS timer, not from real video playback as
        // in the real SDK, and onRewardedVideoAdPlayFailed is never called here.
        PlaceholderAd.post(() -> {
            // 关闭过就不再发奖励
            if (adView != view) return;
            ((TextView) view.getChildAt(0)).setText("Reward AD (played)");
            if (listener != null) listener.onReward(info);
            if (listener != null) listener.onRewardedVideoAdPlayEnd(info);
        }, PLAY_MS);
    }

    private void close(ATAdInfo info) {
        PlaceholderAd.remove(adView);
        adView = null;
        if (listener != null) listener.onRewardedVideoAdClosed(info);
    }
}
