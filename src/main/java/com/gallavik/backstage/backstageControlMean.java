/*
 * Acts on server-driven switches. ControlMean hands a mean and its parameter to GamePlan.ymAdEvent
 * only when the switch value is exactly 1. isJSONObject checks whether a key of a config object
 * holds a nested object.
 */
package com.gallavik.backstage;

import com.gallavik.GamePlan;
import com.gallavik.utils.LogUtils;

import org.json.JSONObject;

/**
 * 后台控制：按后台开关执行对应的 mean，以及方案 json 的判断。
 */
public class backstageControlMean {
    private static final String TAG = "backstageControlMean.";

    /**
     * 后台开关 value 为 1 时执行 mean（交给 GamePlan 分发），其他值(未下发为 -1)不执行。
     */
    public static void ControlMean(String mean, String para, int value) {
        LogUtils.d(TAG + "ControlMean,mean=" + mean + ",para=" + para + ",value=" + value);
        // Only exactly 1 triggers the mean. 0, -1 (switch not delivered) and every other value
        // return without doing anything.
        if (value != 1) {
            return;
        }
        GamePlan.ymAdEvent(mean, para);
    }

    /**
     * key 对应的值是否为 json 对象（字符串、数字、缺失都不算）
     */
    public static boolean isJSONObject(JSONObject json, String key) {
        // For a missing key opt returns null, and for a string or number it returns the value
        // itself. instanceof is false for all of these.
        return json.opt(key) instanceof JSONObject;
    }
}
