package com.tencent.tencentmap.mapsdk.maps.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Loaded world-map tiles, kept in memory by tile.
 */
public class TileCacheManager {
    private static TileCacheManager instance;
    private final LruCache<MapTile, Bitmap> cache = new LruCache<>(128);

    private TileCacheManager() {
    }

    public static synchronized TileCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new TileCacheManager();
        }
        return instance;
    }

    private static MapTile keyOf(HeatTile tile) {
        return new MapTile(tile.getTileX(), tile.getTileY(), tile.getZoom());
    }

    /**
     * Gives the tile its cached bitmap; false when none is cached or it was recycled.
     */
    public boolean loadCached(HeatTile tile) {
        Bitmap bitmap = cache.get(keyOf(tile));
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        tile.setBitmap(bitmap);
        return true;
    }

    public void put(HeatTile tile, Bitmap bitmap) {
        cache.put(keyOf(tile), bitmap);
    }
}
