// Stand-in for the map SDK's SupportMapFragment (the map SDK, a renderer, can't be had here): a
// support Fragment whose view is a MapView.
package com.tencent.tencentmap.mapsdk.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mapView == null) {
            mapView = new MapView(inflater.getContext());
        }
        return mapView;
    }

    public TencentMap getMap() {
        if (mapView == null) {
            mapView = new MapView(getActivity());
        }
        return mapView.getMap();
    }
}
