// Small replacement for the map engine library's icon provider type (not had here).
package com.tencent.map.lib;

import android.graphics.Bitmap;

import com.tencent.map.lib.basemap.data.GeoPoint;

public interface IconProvider {
    String getIconName(GeoPoint point);

    Bitmap getIcon(String name);
}
