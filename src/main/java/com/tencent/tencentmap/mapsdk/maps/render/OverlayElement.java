package com.tencent.tencentmap.mapsdk.maps.render;

/**
 * An element the OverlayManager draws each frame and offers taps to.
 */
public abstract class OverlayElement implements MapElement {
    public abstract void draw(BitmapCache cache, MapProjection projection);

    /**
     * True when the element takes a tap at this screen point.
     */
    public boolean onTap(MapProjection projection, float x, float y) {
        return false;
    }
}
