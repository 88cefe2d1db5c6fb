package com.tencent.tencentmap.mapsdk.maps.render;

import com.tencent.map.lib.basemap.data.DoublePoint;
import com.tencent.map.lib.basemap.data.GeoPoint;

/**
 * Two-way conversion between GeoPoint and DoublePoint coordinates.
 */
public interface MapProjection {
	DoublePoint toDoublePoint(GeoPoint geopoint);
	GeoPoint toGeoPoint(DoublePoint doublepoint);
	double getScale(double value);
}
