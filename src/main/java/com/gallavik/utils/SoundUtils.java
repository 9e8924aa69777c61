package com.gallavik.utils;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.gallavik.Xlab;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放 assets 中的音乐
 */
public class SoundUtils {
    private static final String TAG = "SoundUtils.";
    private static final List<MediaPlayer> mAssetPlayers = new ArrayList<>();

    /** 播放 assets 中的音乐文件 */
    public static MediaPlayer playAssetMusic(String assetPath, boolean loop) {
        try (AssetFileDescriptor afd = Xlab.getContext().getAssets().openFd(assetPath)) {
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.setLooping(loop);
            player.prepare();
            player.start();
            mAssetPlayers.add(player);
            return player;
        } catch (Exception e) {
            LogUtils.e(TAG + "playAssetMusic error,e=" + e);
        }
        return null;
    }

    /** 停止并释放所有 assets 音乐 */
    public static void stopAssetMusics() {
        for (MediaPlayer player : mAssetPlayers) {
            try {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
            } catch (Exception e) {
                LogUtils.e(TAG + "stopAssetMusics error,e=" + e);
            }
        }
        mAssetPlayers.clear();
    }
}
