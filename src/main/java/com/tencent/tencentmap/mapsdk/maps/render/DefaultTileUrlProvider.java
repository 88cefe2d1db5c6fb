/*
 * Builds tile download URLs for the world map overlay from one shared, lazily created instance.
 * getTileUrl spreads tiles over four base hosts by (x + y) mod 4 and appends the zoom,
 * coordinates, fixed style and version values, and the device locale tag.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

public class DefaultTileUrlProvider implements TileUrlProvider {
    private static volatile DefaultTileUrlProvider instance = null;

    private final String[] baseUrls = {"https://s0.tileserver.example/oversea",
            "https://s1.tileserver.example/oversea", "https://s2.tileserver.example/oversea",
            "https://s3.tileserver.example/oversea"};

    /**
     * Double-checked locking: the volatile field lets threads that skip the lock see a fully built
     * instance, and the second null check inside the lock stops two threads from each creating
     * one.
     */
    public static DefaultTileUrlProvider getInstance() {
        if (instance == null) {
            synchronized (DefaultTileUrlProvider.class) {
                if (instance == null) {
                    instance = new DefaultTileUrlProvider();
                }
            }
        }
        return instance;
    }

    @Override
    public String getTileUrl(int x, int y, int z) {
        // Neighbouring tiles land on different hosts, e.g. x=5, y=2 gives 7 mod 4 = 3, so the URL
        // starts with the s3 host.
        int index = floorMod(x + y, baseUrls.length);
        String baseUrl = baseUrls[index];
        StringBuilder builder = new StringBuilder();
        builder.append(baseUrl);
        builder.append("?z=").append(z)
               .append("&x=").append(x)
               .append("&y=").append(y)
               .append("&styleid=").append(1000)
               .append("&version=").append(100)
               .append("&ch=").append(WorldMapOverlay.localeTag);
        return builder.toString();
    }

    // Remainder that is never negative, so it can be used as an array index.
    private static int floorMod(int number, int range) {
        int k = number % range;
        // When number is negative, k is negative too and k*range < 0, e.g. -5 % 4 = -1, which is
        // corrected to 3.
        if ((k * range) < 0) k += range;
        return k;
    }
}
