// Stand-in for the map SDK's HeatDataNode (the map SDK can't be had here): a weighted position.
package com.tencent.tencentmap.mapsdk.maps.model;

public class HeatDataNode {
    private final LatLng point;
    private final double value;

    public HeatDataNode(LatLng point, double value) {
        this.point = point;
        this.value = value;
    }

    public LatLng getPoint() {
        return point;
    }

    public double getValue() {
        return value;
    }
}
