package com.tencent.tencentmap.mapsdk.maps.render;

/**
 * Told when the map's camera state changes.
 */
public interface MapStateListener {
    void onStateChanged(MapChangeEvent.ChangeType change);
}
