/*
 * Reads the 边距 and 宽度/高度 fields of a plan or call JSON with regular expressions, giving per-side
 * margins in pixels and a signed size change in dp.
 */
package com.gallavik.spot;

import com.gallavik.utils.LogUtils;

import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析方案/调用 json 里的 边距 与 宽度/高度。
 */
public class SpotAnalysis {
    private static final String TAG = "SpotAnalysis.";

    /**
     * 边距 like "左边距200,下边距1"; type "top"|"bottom"|"left"|"right" -> 上/下/左/右边距.
     * Returns the number given (used as pixels), or -1 when that side is not given.
     */
    public static int getMargins(JSONObject json, String type) {
        String name;
        switch (type) {
            case "top":
                name = "上边距";
                break;
            case "bottom":
                name = "下边距";
                break;
            case "left":
                name = "左边距";
                break;
            case "right":
                name = "右边距";
                break;
            default:
                // An unknown side returns -1 without logging, the same value as a side that is not
                // given.
                return -1;
        }
        // Uses find rather than matches, so the side can appear anywhere in the string; for
        // "左边距200,下边距1" and "bottom", group 1 is "1" and the result is 1.
        Matcher m = Pattern.compile(name + "(\\d+)").matcher(json.optString("边距", ""));
        int margin = m.find() ? Integer.parseInt(m.group(1)) : -1;
        LogUtils.d(TAG + type + " margin=" + margin);
        return margin;
    }

    /**
     * 宽度/高度 like "增加20" or "减小40"; type "width"|"height".
     * Returns the dp to add (negative to take off), or 0 when none is given.
     */
    public static int getSize(JSONObject json, String type) {
        // Any type other than "width" reads 高度.
        String value = json.optString(type.equals("width") ? "宽度" : "高度", "");
        // For "减小40", group 1 is 减小 and group 2 is 40, giving -40; "增加20" gives 20, and text with
        // neither word returns 0 without logging.
        Matcher m = Pattern.compile("(增加|减小)(\\d+)").matcher(value);
        if (!m.find()) {
            return 0;
        }
        int size = Integer.parseInt(m.group(2));
        if (m.group(1).equals("减小")) {
            size = -size;
        }
        LogUtils.d(TAG + type + " size=" + size);
        return size;
    }
}
