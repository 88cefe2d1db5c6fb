package com.tencent.tencentmap.mapsdk.maps.render;

import com.tencent.map.lib.basemap.data.DoublePoint;
import com.tencent.map.lib.basemap.data.GeoPoint;

/**
 * Two-way conversion between GeoPoint and DoublePoint coordinates.
 */
public class MapProjection {
    /**
     * 0x10000000 = 2^28 = 256 x 2^20, the width of the world in pixels at level 20.
     */
    private double worldSize = 0x10000000;
    private double halfWorld = worldSize / 2;
    private double pixelsPerDegree = worldSize / 360;
    private double pixelsPerRadian = worldSize / (2 * Math.PI);
    private MapChangeEvent camera;
    private MapView2 mapView;

    public MapProjection(MapView2 mapView) {
        this.mapView = mapView;
        camera = mapView.getMap().getMapChangeEvent();
    }

    public MapChangeEvent getCamera() {
        return camera;
    }

    /**
     * Dividing by the current scale converts a distance at the current level into level-20 units.
     */
    public DoublePoint toCurrentScale(DoublePoint p) {
        double currentScale = getScale();
        DoublePoint p20 = new DoublePoint();
        p20.x = p.x / currentScale;
        p20.y = p.y / currentScale;
        return p20;
    }

    public double getScale() {
        return scaleForLevel(camera.getScaleLevel());
    }

    /**
     * Returns 2^level / 2^20, e.g. level 18 gives 0.25 and level 20 gives 1.
     */
    public double scaleForLevel(int scaleLevel) {
        double standard = Math.pow(2, 20);
        double current = 1 << scaleLevel;
        return current / standard;
    }

    /**
     * 径纬度到世界平面坐标转换(像素坐标).<br/>
     * 转换公式：传入一个经纬度GeoPoint对象，返回得到20级的墨卡托下的世界坐标点对象DoublePoint.
     *
     * @param p Geo经纬度对象
     * @return DoublePoint平面坐标对象, 20级别墨卡托坐标系下的坐标
     */
    public DoublePoint geoToWorld(GeoPoint p) {
        // A null point yields (0, 0).
        double x = 0;
        double y = 0;
        if (p != null) {
            // Truncating to 0.9999 effectively limits latitude to 89.189. This is
            // about a third of a tile past the edge of the world tile.
            double siny = Math.min(Math.max(Math.sin(p.getLatitudeE6() / 1.0E6
                    * (Math.PI / 180)), -0.9999), 0.9999);
            // E6 values are degrees times 1,000,000. Longitude 0 maps to halfWorld, the horizontal
            // middle.
            x = halfWorld + p.getLongitudeE6() / 1.0E6
                    * pixelsPerDegree;
            // the PI term moves the origin from the centre of the projection to its top-left corner
            y = (Math.PI - Math.log((1 + siny) / (1 - siny)) * 0.5)
                    * pixelsPerRadian;
        }
        return new DoublePoint(x, y);
    }

    public DoublePoint toDoublePoint(GeoPoint geopoint) {
        return geoToWorld(geopoint);
    }

    /**
     * The inverse of geoToWorld: a level-20 world point back to latitude and longitude.
     */
    public GeoPoint toGeoPoint(DoublePoint doublepoint) {
        return com.tencent.map.lib.util.PointUtil.toGeoPoint(doublepoint.x, doublepoint.y);
    }

    /**
     * The scale of a fractional level against level 20: 2^(value - 20).
     */
    public double getScale(double value) {
        return Math.pow(2, value - 20);
    }
}
