/*
 * Reports whether the device has an active network that is connected, treating any error as no
 * network.
 */
package com.gallavik.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络检查
 */
public class NetCheckUtil {

    /** 有可用的网络连接时为 true */
    public static boolean checkNet(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network, or one that is not connected yet, gives false.
            return info != null && info.isConnected();
        } catch (Exception e) {
            LogUtils.e("NetCheckUtil.checkNet error,e=" + e);
        }
        return false;
    }
}
