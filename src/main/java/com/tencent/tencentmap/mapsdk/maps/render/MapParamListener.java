package com.tencent.tencentmap.mapsdk.maps.render;

/**
 * Told of each change of the map's parameters.
 */
public interface MapParamListener {
    void onMapParamChanged(MapParam mapParam);
}
