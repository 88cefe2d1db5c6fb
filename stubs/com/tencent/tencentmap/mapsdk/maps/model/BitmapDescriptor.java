// Stand-in for the map SDK's BitmapDescriptor (the map SDK can't be had here): a marker icon resource.
package com.tencent.tencentmap.mapsdk.maps.model;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
