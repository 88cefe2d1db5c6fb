// Stand-in for the map SDK's Marker (the map SDK can't be had here): keeps position, title, snippet
// and icon.
package com.tencent.tencentmap.mapsdk.maps.model;

public class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** The icon's resource id, 0 for none. */
    public int getIconResource() {
        return icon == null ? 0 : icon.resourceId;
    }
}
