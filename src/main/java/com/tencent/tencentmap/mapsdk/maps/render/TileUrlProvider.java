/*
 * Maps tile x, y and zoom to the URL the tile is downloaded from.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

public interface TileUrlProvider {
    String getTileUrl(int x, int y, int z);
}
