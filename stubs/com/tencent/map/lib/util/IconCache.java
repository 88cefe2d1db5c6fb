// Small replacement for the map engine library's icon cache (not had here): marker bitmaps by name.
package com.tencent.map.lib.util;

import android.graphics.Bitmap;

import java.util.concurrent.ConcurrentHashMap;

public class IconCache {
    private static final ConcurrentHashMap<String, Bitmap> icons = new ConcurrentHashMap<>();

    public static void put(String name, Bitmap bitmap) {
        if (name != null && bitmap != null) {
            icons.put(name, bitmap);
        }
    }

    public static Bitmap get(String name) {
        return name == null ? null : icons.get(name);
    }

    public static void remove(String name) {
        if (name != null) {
            icons.remove(name);
        }
    }
}
