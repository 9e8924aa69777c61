/*
 * Returns the current display width in pixels from the context's resources.
 */
package com.gallavik.utils;

import android.content.Context;

/**
 * 屏幕信息
 */
public class ScreenUtils {

    /** 应用可用宽度（px） */
    public static int getAppScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
