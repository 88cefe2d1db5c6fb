package com.tencent.tencentmap.mapsdk.maps.render;

/**
 * The map's camera as the overlays see it: refreshed by update(), and kept current through the
 * lifecycle of the camera animations it listens to.
 */
public class MapChangeEvent {
    public enum ChangeType {
        NO_CHANGED, MOVED, SCALED, ROTATED
    }

    private final MapEngine map;
    private volatile int scaleLevel;

    MapChangeEvent(MapEngine map) {
        this.map = map;
        scaleLevel = map.getZoomLevel();
    }

    /**
     * Reads the engine's current scale level.
     */
    public void update() {
        scaleLevel = map.getZoomLevel();
    }

    public int getScaleLevel() {
        return scaleLevel;
    }

    public void onStart() {
        update();
    }

    public void onCancel() {
        update();
        map.requestRender();
    }

    public void onFinish() {
        update();
        map.requestRender();
    }
}
