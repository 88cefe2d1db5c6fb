// Small replacement for the map engine library's StringUtil (not had here).
package com.tencent.map.lib.util;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
