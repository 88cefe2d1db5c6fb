// Small replacement for the map SDK's storage manager (not had here): the map, satellite and config
// folders under the app's files folder, each path ending in "/".
package com.tencent.tencentmap.io;

import android.content.Context;

import java.io.File;

public class QStorageManager {
    private final String root;

    private QStorageManager(Context context) {
        root = new File(context.getFilesDir(), "tencentmap").getAbsolutePath() + "/";
    }

    public static QStorageManager getInstance(Context context) {
        return new QStorageManager(context);
    }

    public String getMapPath() {
        return root + "map/";
    }

    public String getSatPath() {
        return root + "sat/";
    }

    public String getConfigPath() {
        return root + "config/";
    }
}
