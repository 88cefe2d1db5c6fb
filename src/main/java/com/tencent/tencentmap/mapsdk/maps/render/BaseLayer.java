package com.tencent.tencentmap.mapsdk.maps.render;

import android.content.Context;

import com.tencent.map.lib.MapCallbacks;

/**
 * A layer over a map: it owns a MapView2 and hands the map engine its callbacks.
 */
public class BaseLayer {
    private final Context context;
    private final MapView2 mapView;

    public BaseLayer(Context context) {
        this.context = context;
        this.mapView = new MapView2(context);
    }

    public Context getContext() {
        return context;
    }

    public MapEngine getMap() {
        return mapView.getMap();
    }

    protected void initEngine(MapCallbacks callbacks, TileFetcher dataFetcher) {
        getMap().setCallbacks(callbacks, dataFetcher);
    }
}
