/*
 * Runs the render library by hand and prints results instead of asserting. A 512 by 512 MapView2
 * gets a world-map overlay, and its tile at (3, 1, 2) is requested and measured. A heat overlay of
 * two weighted nodes follows, and the non-transparent pixels of its tile at zoom 12 are counted.
 * The server property is set before the world overlay is added, so its tile URLs lead to the local
 * server.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.graphics.Bitmap;

import com.tencent.tencentmap.mapsdk.maps.model.HeatDataNode;
import com.tencent.tencentmap.mapsdk.maps.model.HeatOverlayOptions;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;

/**
 * The render library's example (README): a MapView2 on the stand-in engine with a world-map overlay,
 * whose tiles the server setting sends to the stand-in server, and a heat overlay; each is asked for
 * a tile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenderExample {
    @Test
    public void run() throws Exception {
        AppServer server = new AppServer(0);
        MapView2 mapView = new MapView2(RuntimeEnvironment.getApplication());
        // Gives the view a size directly, because no window ever lays it out.
        mapView.layout(0, 0, 512, 512);

        System.setProperty(ConfigNames.SERVER_PROPERTY, server.getUrl());
        OverlayHandle world = new WorldMapOverlayManager(mapView).addOverlay(DefaultTileUrlProvider.getInstance());
        Bitmap worldTile = mapView.getMap().requestTile(3, 1, 2);
        System.out.println("world tile (3, 1, 2): " + worldTile.getWidth() + "x" + worldTile.getHeight());
        world.remove();

        CountDownLatch ready = new CountDownLatch(1);
        new HeatTileOverlay(mapView, new HeatOverlayOptions()
                .nodes(Arrays.asList(new HeatDataNode(new LatLng(39.908, 116.397), 1.0),
                        new HeatDataNode(new LatLng(39.92, 116.42), 0.5)))
                .radius(12)
                .readyListener(ready::countDown));
        // Waits up to five seconds for the heat data to be ready. The result is not checked, so
        // after a timeout the run goes on with a tile that may be empty.
        ready.await(5, TimeUnit.SECONDS);
        Bitmap heatTile = mapView.getMap().requestTile(3372, 1552, 12);
        int coloured = 0;
        for (int y = 0; y < heatTile.getHeight(); y++) {
            for (int x = 0; x < heatTile.getWidth(); x++) {
                // Counts pixels whose ARGB value is not 0, that is, not fully transparent. The
                // 65536 in the printout is 256 × 256.
                coloured += heatTile.getPixel(x, y) != 0 ? 1 : 0;
            }
        }
        System.out.println("heat tile (3372, 1552, 12): " + coloured + " coloured pixels of 65536");
        server.stop();
    }
}
