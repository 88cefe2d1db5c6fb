/*
 * Callback type with one method, onEmptyTap, which takes no arguments.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

public interface EmptyTapListener {
    void onEmptyTap();
}
