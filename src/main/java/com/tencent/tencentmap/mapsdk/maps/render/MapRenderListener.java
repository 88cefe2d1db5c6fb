package com.tencent.tencentmap.mapsdk.maps.render;

/**
 * Called by the map on each frame tick to run the next queued action; true while more are queued.
 */
public interface MapRenderListener {
    boolean runNextAction();
}
