/*
 * Holds a line's points and width, plus two ids that stay at -1 until set: lineId, which is
 * returned as the render id, and a separate id. Drawing passes the whole object to the cache's
 * drawLine, which can read these getters. Arrow visibility, texture name and selection are fixed
 * here to false, null and false.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import com.tencent.map.lib.basemap.data.GeoPoint;

import java.util.List;

/**
 * A line through geo points, drawn by the engine; its width is in dp unless already scaled.
 */
public class LineOverlay extends OverlayElement {
    private final List<GeoPoint> points;
    private final boolean widthScaled;
    private float width;
    private int lineId = -1;
    private int id = -1;

    public LineOverlay(List<GeoPoint> points, float width, boolean widthScaled) {
        this.points = points;
        this.width = width;
        this.widthScaled = widthScaled;
    }

    public List<GeoPoint> getPoints() {
        return points;
    }

    public boolean isWidthScaled() {
        return widthScaled;
    }

    public float getWidth() {
        return width;
    }

    /**
     * The width can change after construction, but whether it is scaled cannot.
     */
    public void setWidth(float width) {
        this.width = width;
    }

    public void setLineId(int lineId) {
        this.lineId = lineId;
    }

    public int getRenderId() {
        return lineId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isArrowVisible() {
        return false;
    }

    public String getTextureName() {
        return null;
    }

    public boolean isSelected() {
        return false;
    }

    @Override
    public void draw(BitmapCache cache, MapProjection projection) {
        cache.drawLine(this);
    }
}
