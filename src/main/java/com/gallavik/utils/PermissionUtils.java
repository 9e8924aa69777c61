/*
 * Requests only the runtime permissions that are not yet granted and reports one all-granted
 * answer to a callback. The callback is held in a static field until the host activity passes its
 * onRequestPermissionsResult here, so that activity must forward the result. When nothing needs
 * asking, the callback runs at once with true.
 */
package com.gallavik.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请。结果由 activity 的 onRequestPermissionsResult 转回 {@link #onRequestPermissionsResult}
 */
public class PermissionUtils {
    private static final String TAG = "PermissionUtils.";
    public static final int REQUEST_CODE = 10086;

    public interface Result {
        /** allGranted：申请的权限全部获得 */
        void onResult(boolean allGranted);
    }

    private static Result mResult;

    /**
     * 申请权限；数组为空或都已获得时立即回调
     */
    public static void request(Activity activity, String[] permissions, Result result) {
        List<String> need = new ArrayList<>();
        // Below Android M permissions are granted at install time, so nothing is requested and the
        // callback gets true.
        if (permissions != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String p : permissions) {
                if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                    need.add(p);
                }
            }
        }
        if (need.isEmpty()) {
            LogUtils.d(TAG + "request,nothing to request");
            if (result != null) {
                result.onResult(true);
            }
            return;
        }
        LogUtils.d(TAG + "request " + need);
        // Only one callback is held; a second request made before the answer arrives replaces the
        // first one's callback.
        mResult = result;
        activity.requestPermissions(need.toArray(new String[0]), REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other codes leave the pending callback untouched.
        if (requestCode != REQUEST_CODE) {
            return;
        }
        boolean allGranted = true;
        // A null or empty result array leaves allGranted true.
        if (grantResults != null) {
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
        }
        LogUtils.d(TAG + "onRequestPermissionsResult,allGranted=" + allGranted);
        Result result = mResult;
        // Cleared before the callback runs, so a new request made from inside the callback keeps
        // its own callback.
        mResult = null;
        if (result != null) {
            result.onResult(allGranted);
        }
    }
}
