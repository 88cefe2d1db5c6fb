// Small replacement for the map engine library's PointUtil (not had here): a level-20 Web Mercator
// world pixel (a 2^28 pixel wide world) back to a GeoPoint.
package com.tencent.map.lib.util;

import com.tencent.map.lib.basemap.data.GeoPoint;

public class PointUtil {
    private static final double WORLD = 0x10000000;

    public static GeoPoint toGeoPoint(double x, double y) {
        double lng = (x - WORLD / 2) * 360 / WORLD;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI - y * 2 * Math.PI / WORLD)));
        return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lng * 1E6));
    }
}
