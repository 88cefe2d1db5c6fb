package com.tencent.tencentmap.mapsdk.maps.render;

/**
 * Downloads what the engine asks for; null when there is nothing (new) to hand over.
 */
public interface TileFetcher {
    byte[] fetch(String url);
}
