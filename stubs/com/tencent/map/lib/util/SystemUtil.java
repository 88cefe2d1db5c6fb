// Small replacement for the map engine library's SystemUtil (not had here).
package com.tencent.map.lib.util;

import android.content.Context;

public class SystemUtil {
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
