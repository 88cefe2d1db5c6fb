package com.tencent.tencentmap.mapsdk.maps.render;

import com.tencent.map.lib.basemap.data.GeoPoint;

/**
 * A tapped point of interest: its name and position.
 */
public class PoiInfo {
    public final String name;
    public final GeoPoint point;

    public PoiInfo(String name, GeoPoint point) {
        this.name = name;
        this.point = point;
    }
}
