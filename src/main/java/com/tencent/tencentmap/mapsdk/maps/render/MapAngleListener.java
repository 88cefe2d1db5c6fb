package com.tencent.tencentmap.mapsdk.maps.render;

/**
 * Told of each rotation of the map, with the angle turned in degrees.
 */
public interface MapAngleListener {
    void onAngleChanged(double angle);
}
