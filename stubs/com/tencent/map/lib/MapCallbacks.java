// Small replacement for the map engine library's callbacks type (not had here): what a layer hands
// the engine for its paths, tile downloads and icons.
package com.tencent.map.lib;

import com.tencent.tencentmap.mapsdk.maps.render.MapPathProvider;
import com.tencent.tencentmap.mapsdk.maps.render.TileFetcher;

public interface MapCallbacks {
    MapPathProvider getPathProvider();

    TileFetcher getTileFetcher();

    IconProvider getIconProvider();

    MapExtension getExtension();
}
