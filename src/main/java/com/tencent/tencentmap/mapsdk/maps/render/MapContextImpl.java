/*
 * Bundles the Android context and the engine, and creates one MapJni over that engine at
 * construction, so every getMapJni call returns the same instance.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.content.Context;

public class MapContextImpl implements MapContext {
    private final Context context;
    private final MapEngine map;
    private final MapJni mapJni;

    public MapContextImpl(Context context, MapEngine map) {
        this.context = context;
        this.map = map;
        this.mapJni = new MapJni(map);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public MapEngine getMap() {
        return map;
    }

    @Override
    public MapJni getMapJni() {
        return mapJni;
    }
}
