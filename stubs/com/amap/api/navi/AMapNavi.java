// Stand-in for the navigation SDK's AMapNavi (a navigation engine, not rebuilt): a plain singleton.
package com.amap.api.navi;

import android.content.Context;

public class AMapNavi {
    private static AMapNavi instance;

    private AMapNavi() {
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }
}
