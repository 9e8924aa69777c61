/*
 * Converts the game's numeric position code into an Android Gravity value for ad placement.
 */
package com.gallavik;

import android.view.Gravity;

/**
 * 游戏传入参数的转换
 */
public class XlabMean {

    /**
     * 位置：1 顶部，2 居中，3 底部（其他值按底部）
     */
    public static int convertGravity(int position) {
        // Both banner and native ads are centred horizontally. For example, 0 or 4 maps to bottom,
        // the same as 3.
        switch (position) {
            case 1:
                return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            case 2:
                return Gravity.CENTER;
            case 3:
            default:
                return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
    }
}
