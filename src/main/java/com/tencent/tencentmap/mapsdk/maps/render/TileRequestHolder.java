/*
 * Holds the HTTP request made for a tile; each call to setRequest replaces the one held before.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import com.tencent.halley.scheduler.accessext.http.HttpAccessRequest;

public class TileRequestHolder {
    private HttpAccessRequest request;

    public void setRequest(HttpAccessRequest req) {
        request = req;
    }
}
