package com.tencent.tencentmap.mapsdk.maps.render;

/**
 * Whether the engine draws its own base map; a world-map overlay turns it off to draw its tiles.
 */
public class MapRenderConfig {
    private static volatile boolean enabled = true;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
