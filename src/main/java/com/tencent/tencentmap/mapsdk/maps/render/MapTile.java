/*
 * Identifies a map tile by its x, y and zoom coordinates and can hold a bitmap for it. Identity
 * depends on the three coordinates alone, so two tiles with the same coordinates are
 * interchangeable as hash keys whatever bitmap they hold.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.graphics.Bitmap;

public class MapTile {
    private boolean recycled = false;

    private Bitmap bitmap = null;
    private volatile boolean loading = false;

    private final int tileX;
    private final int tileY;
    private final int tileZ;

    public MapTile(int x, int y, int z) {
        tileX = x;
        tileY = y;
        tileZ = z;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MapTile)) return false;
        MapTile other = (MapTile) o;
        return tileX == other.tileX && tileY == other.tileY && tileZ == other.tileZ;
    }

    @Override
    public int hashCode() {
        // Equal coordinates give equal hashes, which keeps hashing consistent with equals;
        // different tiles may still collide, e.g. (11,0,0) and (0,7,0) both give 77.
        return 7 * tileX + 11 * tileY + 13 * tileZ;
    }

    @Override
    public String toString() {
        // Produces "x-y-z-" with a trailing dash, e.g. "2-3-4-".
        final StringBuilder strBuild = new StringBuilder(24);
        strBuild.append(tileX).append("-")
                .append(tileY).append("-")
                .append(tileZ).append("-");
        return strBuild.toString();
    }

    public int getTileX() {
        return tileX;
    }

    public int getTileY() {
        return tileY;
    }

    public int getTileZ() {
        return tileZ;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
