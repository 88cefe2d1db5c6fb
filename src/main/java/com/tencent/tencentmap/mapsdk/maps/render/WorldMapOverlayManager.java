/*
 * Adds the world map tile overlay to a map view and removes it by id. addOverlay builds the
 * overlay, puts it at the lowest z-index, attaches it to the view and asks for a redraw, then
 * returns a handle whose remove() calls back into removeOverlay.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.view.View;

public class WorldMapOverlayManager {
    private MapView2 mapView = null;
    private WorldMapOverlay overlay = null;

    public WorldMapOverlayManager(View map) {
        // Throws ClassCastException if the view is not a MapView2.
        mapView = (MapView2) map;
    }
    
    public OverlayHandle addOverlay(TileUrlProvider urlProvider) {
        // Returns null and adds nothing when the manager has no map view.
        if (mapView == null) return null;

        overlay = new WorldMapOverlay(mapView, urlProvider);
        overlay.enabled = true;
        // Negative infinity places this overlay beneath any overlay with a finite z-index.
        overlay.setZIndex(Float.NEGATIVE_INFINITY);
        overlay.refresh();
        mapView.addOverlay(overlay);
        mapView.getMap().requestRender();
        
        return new OverlayHandle(overlay, this, overlay.getId());
    }
    
    public void removeOverlay(String strId) {
        if (mapView != null) {
            mapView.removeOverlay(strId, true);
            mapView.getMap().requestRender();
        }
    }
}
