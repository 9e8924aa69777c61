// Stand-in for MBridge (Mintegral) SDK internals: only what the two com/mbridge files need to compile.
package com.mbridge.msdk.foundation.same.c;

/** 图片加载器（只留 ImageLoadFailureReport 用到的两个方法） */
public class d {
    String imageUrl;

    /** 报告一次图片加载失败 */
    static void a(d loader, String url, String message) {
        android.util.Log.e("mbridge", "image load failed, url=" + url + ": " + message);
    }

    /** 图片地址 */
    static String c(d loader) {
        return loader == null ? null : loader.imageUrl;
    }
}
