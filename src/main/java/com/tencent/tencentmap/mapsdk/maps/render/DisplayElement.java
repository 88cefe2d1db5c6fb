package com.tencent.tencentmap.mapsdk.maps.render;

/**
 * An element shown by the engine under a display id; negative while not shown.
 */
public interface DisplayElement {
    int getDisplayId();
}
