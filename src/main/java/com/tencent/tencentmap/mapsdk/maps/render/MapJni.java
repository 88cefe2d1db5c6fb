/*
 * Keeps the markers and lines it is given in memory, keyed by id, and answers hit tests from them.
 * The line styling calls leave that state unchanged. addMarker and addLine take their ids from one
 * shared counter, so ids from those two calls differ from each other. Marker names and positions
 * sit in two maps under the same id: updateMarker fills both and removeMarkers clears both.
 * getTappedElement projects each stored point to the screen through the owning MapEngine and
 * compares it with the tap.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import com.tencent.map.lib.basemap.data.DoublePoint;
import com.tencent.map.lib.basemap.data.GeoPoint;
import com.tencent.map.lib.mapstructure.TappedElement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the native map engine's calls (a renderer, not rebuilt here): it draws nothing, keeps
 * the markers and lines it is given by id, and answers hit tests from them.
 */
public class MapJni {
    /** Taps within this many screen pixels of a marker or a line point hit it. */
    private static final float HIT_RADIUS = 20f;
    /**
     * Values written to TappedElement.type by getTappedElement.
     */
    public static final int TAP_NOTHING = 0;
    public static final int TAP_POI = 1;
    public static final int TAP_LINE = 6;

    /**
     * Supplies the projection and the world-to-screen conversion used by the hit test.
     */
    private final MapEngine map;
    /**
     * getAndIncrement returns the value before the increment, so the first id handed out is 1,
     * then 2, and so on.
     */
    private final AtomicInteger nextId = new AtomicInteger(1);
    /**
     * ConcurrentHashMap lets getTappedElement iterate while other calls add or remove entries, and
     * it rejects null values, so a null marker name makes put throw NullPointerException.
     */
    private final Map<Integer, String> markerNames = new ConcurrentHashMap<>();
    private final Map<Integer, DoublePoint> markerPositions = new ConcurrentHashMap<>();
    private final Map<Integer, LineOverlay> lines = new ConcurrentHashMap<>();

    MapJni(MapEngine map) {
        this.map = map;
    }

    public int addMarker(String name, float x, float y, float anchorX, float anchorY, float scaleX, float scaleY,
                         float alpha, float rotate, boolean flat, boolean fixPos, boolean fastLoad, boolean avoidAnno, int zIndex) {
        int id = nextId.getAndIncrement();
        // Only name and position are kept; the other arguments are accepted and dropped.
        updateMarker(id, name, x, y, anchorX, anchorY, scaleX, scaleY, alpha, rotate, flat, fixPos, fastLoad, avoidAnno, zIndex);
        return id;
    }

    public void updateMarker(int id, String name, float x, float y, float anchorX, float anchorY, float scaleX, float scaleY,
                             float alpha, float rotate, boolean flat, boolean fixPos, boolean fastLoad, boolean avoidAnno, int zIndex) {
        // Name goes in first, so when a null name throws, no position is stored for the id.
        markerNames.put(id, name);
        // Kept as a world point, not a screen point; the hit test converts it on each call, so
        // hits follow the current camera.
        markerPositions.put(id, new DoublePoint(x, y));
    }

    public void removeMarkers(int[] ids, int count) {
        // Only the first count entries of ids are used; a count above ids.length throws
        // ArrayIndexOutOfBoundsException, and an unknown id is a no-op.
        for (int i = 0; i < count; i++) {
            markerNames.remove(ids[i]);
            markerPositions.remove(ids[i]);
        }
    }

    /** The name of the marker shown under this id, null when none is. */
    public String getMarkerName(int id) {
        return markerNames.get(id);
    }

    public int getMarkerCount() {
        return markerNames.size();
    }

    public int addLine(LineOverlay line) {
        // The line is stored under this fresh id; the line's own getId() is not consulted here.
        int id = nextId.getAndIncrement();
        lines.put(id, line);
        return id;
    }

    public void removeLine(int id, boolean widthScaled) {
        // widthScaled does not affect removal; an unknown id leaves the map unchanged.
        lines.remove(id);
    }

    public boolean hasLine(int id) {
        return lines.containsKey(id);
    }

    public void initLine(LineOverlay line) {
    }

    public void updateLinePoints(LineOverlay line) {
    }

    public void updateLineWidth(LineOverlay line) {
    }

    public void showLineArrow(LineOverlay line) {
    }

    public void hideLineArrow(LineOverlay line) {
    }

    public void updateLineColor(LineOverlay line) {
    }

    public void updateLineTexture(LineOverlay line) {
    }

    public void commitLine(LineOverlay line) {
        // Keyed by the line's own id, replacing any line already stored under that id.
        lines.put(line.getId(), line);
    }

    public void setLineSelected(int displayId, int selectedId) {
    }

    /**
     * What lies under a screen point: a marker (type 1), else a line point (type 6), else nothing
     * (type 0).
     */
    public TappedElement getTappedElement(float x, float y) {
        // A fresh element on each call; fields not set below keep their default values.
        TappedElement element = new TappedElement();
        // Markers are checked before any line, so a marker wins when both are within reach; among
        // markers the map's iteration order decides, not z-index.
        for (Map.Entry<Integer, DoublePoint> marker : markerPositions.entrySet()) {
            DoublePoint world = marker.getValue();
            if (near(map.toScreen(world), x, y)) {
                element.type = TAP_POI;
                element.name = markerNames.get(marker.getKey());
                element.nameLen = element.name == null ? 0 : element.name.length();
                // These carry the stored world x and y truncated to int, not the screen position
                // of the tap.
                element.pixelX = (int) world.x;
                element.pixelY = (int) world.y;
                return element;
            }
        }
        for (LineOverlay line : lines.values()) {
            for (GeoPoint point : line.getPoints()) {
                // Only the line's vertices are tested, not the segments between them: on a
                // straight segment with ends 100 px apart on screen, a tap at its midpoint is 50
                // px from both ends and misses.
                if (near(map.toScreen(map.getProjection().toDoublePoint(point)), x, y)) {
                    element.type = TAP_LINE;
                    // param2 carries the line's own id, the key commitLine uses.
                    element.param2 = line.getId();
                    return element;
                }
            }
        }
        element.type = TAP_NOTHING;
        return element;
    }

    private static boolean near(DoublePoint screen, float x, float y) {
        // Inclusive bound: a marker at screen (100, 100) and a tap at (112, 116) give hypot(12,
        // 16) = 20, which still hits.
        return Math.hypot(screen.x - x, screen.y - y) <= HIT_RADIUS;
    }
}
