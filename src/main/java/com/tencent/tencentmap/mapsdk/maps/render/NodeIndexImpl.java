/*
 * Projects heat nodes to level-20 world pixels once per update and answers each rectangle query by
 * a linear scan over that list. update builds a whole new list and then swaps it in through a
 * volatile field, so a query running meanwhile keeps iterating the previous list.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import com.tencent.map.lib.basemap.data.DoublePoint;
import com.tencent.map.lib.basemap.data.GeoPoint;
import com.tencent.tencentmap.mapsdk.maps.model.HeatDataNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the overlay's nodes projected to level-20 world pixels and answers a rectangle by a scan.
 */
public class NodeIndexImpl implements NodeIndex {
    private final HeatTileOverlay overlay;
    /**
     * Empty until the first update, so an early query returns an empty list.
     */
    private volatile List<IndexedNode> nodes = Collections.emptyList();

    public NodeIndexImpl(HeatTileOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void update(List<HeatDataNode> dataNodes) {
        List<IndexedNode> projected = new ArrayList<>();
        // A null input yields an empty list, clearing the previous nodes.
        if (dataNodes != null) {
            for (HeatDataNode node : dataNodes) {
                // Degrees become integer millionths, and the cast truncates toward zero:
                // 39.9288127 becomes 39928812.
                GeoPoint geo = new GeoPoint((int) (node.getPoint().latitude * 1E6), (int) (node.getPoint().longitude * 1E6));
                // Uses the overlay's projection at the time of the update; positions are not
                // recomputed later.
                projected.add(new IndexedNode(overlay.getProjection().toDoublePoint(geo), node.getValue()));
            }
        }
        nodes = projected;
    }

    @Override
    public List<IndexedNode> query(DoublePoint leftTop20, DoublePoint rightBottom20, double zoomScale) {
        List<IndexedNode> found = new ArrayList<>();
        for (IndexedNode node : nodes) {
            DoublePoint p = node.getPosition();
            // Edges are inclusive, and the test expects leftTop20 to hold the smaller x and y;
            // with the corners swapped, no node matches.
            if (p.x >= leftTop20.x && p.x <= rightBottom20.x && p.y >= leftTop20.y && p.y <= rightBottom20.y) {
                found.add(node);
            }
        }
        return found;
    }
}
