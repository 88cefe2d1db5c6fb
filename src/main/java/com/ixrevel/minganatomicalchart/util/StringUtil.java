package com.ixrevel.minganatomicalchart.util;

import java.util.List;

public class StringUtil {
    /**
     * True for null and for text that is blank.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * True for null and for a list with no elements.
     */
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
