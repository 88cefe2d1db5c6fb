package com.tencent.tencentmap.mapsdk.maps.render;

/**
 * What the overlay drawing needs of a map: the engine and its native calls.
 */
public interface MapContext {
    MapEngine getMap();

    MapJni getMapJni();
}
