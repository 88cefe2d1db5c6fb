package com.tencent.tencentmap.mapsdk.maps.render;

/**
 * Told once the map's parameters have stopped changing.
 */
public interface MapStableListener {
    void onMapStable();
}
