/*
 * Wraps an overlay's id so a caller can remove the overlay later through the manager that added
 * it.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

public class OverlayHandle {
    private WorldMapOverlay overlay;
    private WorldMapOverlayManager manager;
    private String overlayId;
    public OverlayHandle(WorldMapOverlay glWorldMapOverlay, WorldMapOverlayManager overlayManager, String id) {
        overlay = glWorldMapOverlay;
        manager = overlayManager;
        overlayId = id;
    }

    public void remove() {
        // Removal goes through the manager by id.
        manager.removeOverlay(overlayId);
    }
}
