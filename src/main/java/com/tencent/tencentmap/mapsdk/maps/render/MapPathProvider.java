package com.tencent.tencentmap.mapsdk.maps.render;

/**
 * Where the engine keeps its map data, satellite data and config files; each path ends in "/".
 */
public interface MapPathProvider {
    String getMapPath();

    String getSatPath();

    String getConfigPath();
}
