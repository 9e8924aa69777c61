/*
 * Reads the stored spot plan JSON, falling back to the built-in default, and splits one spot's 埋点
 * and 执行 fields into separate names.
 */
package com.gallavik.backstage.jsondata;

import com.gallavik.utils.SPUtils;

import org.json.JSONObject;

/**
 * 游戏埋点方案：{"点0": {...}, "点1": {...}}，每个点有 埋点(逗号分隔的埋点名)、执行(逗号分隔的动作)、
 * 位置、边距、宽度/高度。后台存下的方案(key "spot_plan")替换本地默认方案。
 */
public class planConfig {
    public static final String KEY_PLAN = "spot_plan";

    // 本地默认方案：游戏中点击部署 -> 插屏，再在底部展示自渲染Banner
    public static final String DEFAULT_PLAN = "{\"点0\":{\"埋点\":\"游戏中点击部署\",\"执行\":\"插屏,自渲染Banner\","
            + "\"位置\":\"底部\",\"边距\":\"下边距1\",\"宽度\":\"减小40\"}}";

    public static String getData() {
        // A plan stored under spot_plan replaces the default whole; the two are never merged.
        return SPUtils.getString(KEY_PLAN, DEFAULT_PLAN);
    }

    public static String[] gameSpotName(JSONObject json) {
        // A missing field gives an array holding one empty string, and trailing empty entries are
        // dropped, so "插屏,自渲染Banner" gives two names.
        return json.optString("埋点", "").split(",");
    }

    public static String[] gameExeName(JSONObject json) {
        return json.optString("执行", "").split(",");
    }
}
