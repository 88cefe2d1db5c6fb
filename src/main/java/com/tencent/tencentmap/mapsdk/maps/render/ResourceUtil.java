package com.tencent.tencentmap.mapsdk.maps.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * Packaged icons and the query suffix of tile requests.
 */
public class ResourceUtil {
    /** Packaged icons already decoded, by file name. */
    public static final LruCache<String, Bitmap> iconCache = new LruCache<>(64);

    /**
     * Names the requesting app in a tile request.
     */
    public static String getUrlSuffix(String hostName) {
        return "&appname=" + hostName;
    }

    public static Bitmap loadBitmap(Context context, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap != null) {
            iconCache.put(context.getResources().getResourceEntryName(resId) + ".png", bitmap);
        }
        return bitmap;
    }
}
