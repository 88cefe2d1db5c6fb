package com.tencent.tencentmap.mapsdk.maps.render;

import android.content.Context;

/**
 * Keeps the application context the library's resource look-ups use.
 */
public class MapInitializer {
    static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
