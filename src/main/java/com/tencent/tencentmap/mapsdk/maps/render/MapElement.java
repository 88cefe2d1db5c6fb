package com.tencent.tencentmap.mapsdk.maps.render;

/**
 * Anything the map draws for its overlays.
 */
public interface MapElement {
}
