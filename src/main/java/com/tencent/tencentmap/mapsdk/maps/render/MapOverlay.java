package com.tencent.tencentmap.mapsdk.maps.render;

import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

/**
 * An overlay a MapView2 draws above its base map, lowest z-index first; taps go to the highest.
 */
public abstract class MapOverlay {
    private static final AtomicInteger ids = new AtomicInteger();
    private final String id = "MapOverlay" + ids.incrementAndGet();
    private float zIndex;

    public String getId() {
        return id;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public abstract void draw(GL10 gl);

    public abstract boolean onTap(float x, float y);

    public abstract boolean isSelected();

    /**
     * Detaches the overlay from the map's events and frees its tiles.
     */
    public abstract void remove();

    /**
     * Removes the overlay for good.
     */
    public abstract void destroy();

    /**
     * Called when the tiles on screen change.
     */
    public abstract void refresh();
}
