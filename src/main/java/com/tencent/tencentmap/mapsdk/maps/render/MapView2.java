/*
 * Holds one MapEngine, made with the view, and a list of overlays kept sorted by z-index.
 * Rendering starts on attach and stops on detach. Each draw paints a background only while the
 * engine's base map is enabled, then draws the engine's frame and then the overlays from lowest to
 * highest z-index. When a finger lifts, overlays are offered the tap from highest z-index down,
 * and the engine gets it only when none takes it. The list is guarded by its own monitor; drawing
 * and tap routing work on a copy.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The map view: it holds the map engine and the overlays, draws a frame on each invalidate and
 * routes taps to the overlays, highest first, then to the engine's elements.
 */
public class MapView2 extends View {
    private final MapEngine map;
    private final List<MapOverlay> overlays = new ArrayList<>();

    public MapView2(Context context) {
        super(context);
        map = new MapEngine(this);
    }

    public MapEngine getMap() {
        return map;
    }

    /**
     * The map draws once it has a size.
     */
    public boolean isMapReady() {
        return getWidth() > 0 && getHeight() > 0;
    }

    public void addOverlay(MapOverlay overlay) {
        synchronized (overlays) {
            overlays.add(overlay);
            // Re-sorted on each add; Collections.sort is stable, so equal z-indexes keep their add
            // order, and a z-index changed after adding takes effect only at the next add.
            Collections.sort(overlays, new Comparator<MapOverlay>() {
                @Override
                public int compare(MapOverlay a, MapOverlay b) {
                    return Float.compare(a.getZIndex(), b.getZIndex());
                }
            });
        }
        // Asks for a frame so the new overlay shows without waiting for another change.
        map.requestRender();
    }

    /**
     * Removes the overlay with this id; destroy also destroys it.
     */
    public void removeOverlay(String id, boolean destroy) {
        MapOverlay found = null;
        synchronized (overlays) {
            for (MapOverlay overlay : overlays) {
                if (overlay.getId().equals(id)) {
                    found = overlay;
                }
            }
            // When no id matched, found is null and remove leaves the list as it was.
            overlays.remove(found);
        }
        // destroy runs outside the lock, so an overlay's destroy code does not hold the list's
        // monitor.
        if (found != null && destroy) {
            found.destroy();
        }
    }

    public List<MapOverlay> getOverlays() {
        synchronized (overlays) {
            // A copy, so callers iterate without the lock while overlays are added or removed.
            return new ArrayList<>(overlays);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        map.startRendering();
    }

    @Override
    protected void onDetachedFromWindow() {
        map.stopRendering();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (MapRenderConfig.isEnabled()) {
            // Skipped while the base map is disabled, so whatever an overlay draws shows on the
            // bare canvas.
            canvas.drawColor(Color.rgb(0xE8, 0xF0, 0xD8));
        }
        map.drawFrame();
        for (MapOverlay overlay : getOverlays()) {
            // Overlays get a null GL10 here.
            overlay.draw(null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a lift counts as a tap; returning true for every event, including ACTION_DOWN, is
        // what keeps the later ACTION_UP coming to this view.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            List<MapOverlay> list = getOverlays();
            // Walks from the end of the ascending list, so the highest z-index is asked first and
            // the first overlay to return true stops the walk.
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).onTap(event.getX(), event.getY())) {
                    return true;
                }
            }
            map.onTap(event.getX(), event.getY());
        }
        return true;
    }
}
