// Stand-in for the map SDK's HeatNode (the map SDK can't be had here): a weighted point in tile pixels.
package com.tencent.tencentmap.mapsdk.maps.model;

public class HeatNode {
    private final double x;
    private final double y;
    private final double value;

    public HeatNode(double x, double y, double value) {
        this.x = x;
        this.y = y;
        this.value = value;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getValue() {
        return value;
    }
}
