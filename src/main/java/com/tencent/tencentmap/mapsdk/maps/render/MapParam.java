package com.tencent.tencentmap.mapsdk.maps.render;

/**
 * The map's camera parameters after a change: centre, scale level and rotation.
 */
public class MapParam {
    public final int latitudeE6;
    public final int longitudeE6;
    public final int scaleLevel;
    public final float rotate;

    public MapParam(int latitudeE6, int longitudeE6, int scaleLevel, float rotate) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
        this.scaleLevel = scaleLevel;
        this.rotate = rotate;
    }
}
