/*
 * Holds a DoublePoint position and a double value in final fields. Both are set once in the
 * constructor and nothing here changes them.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import com.tencent.map.lib.basemap.data.DoublePoint;

/**
 * A heat node at its level-20 world position.
 */
public class IndexedNode {
    private final DoublePoint position;
    private final double value;

    public IndexedNode(DoublePoint position, double value) {
        this.position = position;
        this.value = value;
    }

    public DoublePoint getPosition() {
        return position;
    }

    public double getValue() {
        return value;
    }
}
