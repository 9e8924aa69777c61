/*
 * Stops and releases every MediaPlayer held in a static list, then empties the list.
 */
package com.gallavik.utils;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放 assets 中的音乐
 */
public class SoundUtils {
    private static final String TAG = "SoundUtils.";
    private static final List<MediaPlayer> mAssetPlayers = new ArrayList<>();

    /** 停止并释放所有 assets 音乐 */
    public static void stopAssetMusics() {
        for (MediaPlayer player : mAssetPlayers) {
            try {
                // Each player has its own try block, so one that throws does not keep the others
                // from being released.
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
            } catch (Exception e) {
                LogUtils.e(TAG + "stopAssetMusics error,e=" + e);
            }
        }
        // Cleared after the loop, so the released players are never touched again.
        mAssetPlayers.clear();
    }
}
