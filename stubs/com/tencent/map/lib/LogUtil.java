// Small replacement for the map engine library's log (not had here): writes to Android's log.
package com.tencent.map.lib;

import android.util.Log;

public class LogUtil {
    public static void error(String message) {
        Log.e("MapLog", message);
    }
}
