package com.tencent.tencentmap.mapsdk.maps.render;

/**
 * Told when the map moves, so that the tiles on screen change.
 */
public interface MapTileListener {
    void onMapChanged();
}
