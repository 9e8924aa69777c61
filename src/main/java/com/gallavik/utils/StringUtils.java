/*
 * Finds the position of the nth occurrence of a character in a string.
 */
package com.gallavik.utils;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * 字符 ch 在 str 中第 n 次（从 1 开始）出现的位置，不足 n 次时为 -1
     */
    public static int getIndex(String str, char ch, int n) {
        if (str == null || n < 1) {
            return -1;
        }
        int index = -1;
        for (int i = 0; i < n; i++) {
            // Each search starts just after the previous match; for "a,b,c", ',' and n=2, it finds
            // 1 and then 3.
            index = str.indexOf(ch, index + 1);
            if (index < 0) {
                return -1;
            }
        }
        return index;
    }
}
