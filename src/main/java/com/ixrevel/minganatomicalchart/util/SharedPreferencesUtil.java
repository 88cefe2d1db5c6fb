/*
 * Every value is stored as its toString text in the private share_data file. getParam therefore
 * returns a String or the default, and the default must itself be a String or null to pass the
 * cast.
 */
package com.ixrevel.minganatomicalchart.util;

import android.content.Context;

/**
 * Stores and reads one text value by key.
 */
public class SharedPreferencesUtil {
    private static final String FILE_NAME = "share_data";

    public static void setParam(Context context, String key, Object object) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(key, object == null ? null : object.toString()).apply();
    }

    public static Object getParam(Context context, String key, Object defaultObject) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, (String) defaultObject);
    }
}
