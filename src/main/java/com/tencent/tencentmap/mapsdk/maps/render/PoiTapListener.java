/*
 * Receives the point of interest that was tapped, with its name and position.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

public interface PoiTapListener {
    void onPoiTap(PoiInfo poi);
}
