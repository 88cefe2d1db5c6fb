/*
 * Unit tests for the render engine on Robolectric. They cover camera animations stepped frame by
 * frame, the ActionScheduler queue, the render loop, overlays and tap dispatch, and icon caching.
 * They also cover bitmap helpers, heat tiles, tile headers, world-map tiles and URLs, the
 * projection and the edge-swipe detector. Most tests build a 400 by 400 MapView2 and drive its
 * MapEngine directly. They advance animations by calling perform(BaseAnimation.TICK) themselves
 * rather than running the render thread, so elapsed time comes only from the SystemClock.sleep
 * between ticks.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.map.lib.basemap.data.DoublePoint;
import com.tencent.map.lib.basemap.data.GeoPoint;
import com.tencent.map.lib.gl.model.GLIcon;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.HeatDataNode;
import com.tencent.tencentmap.mapsdk.maps.model.HeatOverlayOptions;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenderTest {
    /**
     * The view's size gives the engine its screen. Its centre pixel is (200, 200), which the tap
     * test relies on.
     */
    private static MapView2 mapView() {
        MapView2 view = new MapView2(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 400, 400);
        return view;
    }

    /**
     * Simulates count frames: each one lets frameMillis of SystemClock time pass, then sends one
     * TICK.
     */
    private static void frames(MapEngine map, int count, long frameMillis) {
        for (int i = 0; i < count; i++) {
            SystemClock.sleep(frameMillis);
            map.perform(BaseAnimation.TICK);
        }
    }

    @Test
    public void cameraAnimationStepsTheMapToItsTarget() {
        MapEngine map = mapView().getMap();
        map.setCenter(new GeoPoint(39900000, 116400000));
        final boolean[] finished = {false};
        CameraAnimation move = new CameraAnimation(1);
        move.setGeoTarget(31230000, 121470000);
        move.setZoomLevel(15);
        move.setRotate(-90);
        move.setDuration(100);
        move.setCallback(new TencentMap.CancelableCallback() {
            @Override
            public void onFinish() {
                finished[0] = true;
            }

            @Override
            public void onCancel() {
            }
        });
        map.animateCamera(move);
        // A zero-length first frame starts the animation clock. The next 50 ms frame is half of
        // the 100 ms duration.
        frames(map, 1, 0);
        frames(map, 1, 50);
        int halfway = map.getCenter().getLatitudeE6();
        // "Halfway" only requires a latitude strictly between the start and the target, not an
        // exact midpoint, so any easing passes.
        assertTrue(halfway < 39900000 && halfway > 31230000);
        // Four more 50 ms frames bring the total to 250 ms, well past the duration. The camera
        // must now sit exactly on the target, and the callback must have fired.
        frames(map, 4, 50);
        assertEquals(31230000, map.getCenter().getLatitudeE6());
        assertEquals(121470000, map.getCenter().getLongitudeE6());
        assertEquals(15, map.getZoomLevel());
        assertEquals(-90f, map.getRotate(), 1e-3);
        assertTrue(finished[0]);
    }

    @Test
    public void rotationTakesTheShorterWayAndZoomByKeepsItsSign() {
        MapEngine map = mapView().getMap();
        map.setRotate(350);
        map.setZoomLevel(12);
        CameraAnimation turn = new CameraAnimation(1);
        // From 350 to 10, the short way is +20 degrees through 360, not −340.
        turn.setRotate(10);
        // zoomBy(-1) is relative and keeps its minus sign: from 12 it lands on 11.
        turn.zoomBy(-1);
        turn.setDuration(100);
        map.animateCamera(turn);
        frames(map, 1, 0);
        frames(map, 1, 50);
        // At 50 of 100 ms the rotation must be within 1 degree of 360, halfway through the
        // 20-degree turn; a −340 turn would be near 180.
        assertEquals(360f, map.getRotate(), 1f);
        frames(map, 3, 60);
        // After 280 ms the rotation is compared modulo 360, because it may be held as 370 rather
        // than 10.
        assertEquals(10f, map.getRotate() % 360, 1e-3);
        assertEquals(11, map.getZoomLevel());
    }

    @Test
    public void actionQueueRunsHeadFirstGroupsTogetherAndCancelKeepsOnlyKept() {
        final List<Object> done = new ArrayList<>();
        // The executor runs an action's runnable if it has one and otherwise records its type, so
        // the done list shows what ran and in which order.
        ActionScheduler scheduler = new ActionScheduler(action -> {
            if (action.runnable != null) {
                action.runnable.run();
            } else {
                done.add(action.type);
            }
        });
        // The group is one queue entry, so a and b both run in the first runNextAction.
        scheduler.addAction(new AnimationGroup(new ArrayList<>(Arrays.asList(
                new BaseAnimation(() -> done.add("a")), new BaseAnimation(() -> done.add("b"))))));
        scheduler.addAction(new BaseAnimation(() -> done.add("c")));
        // runNextAction returns true while c is still queued, and false from the call that ran c
        // and emptied the queue.
        assertTrue(scheduler.runNextAction());
        assertEquals(Arrays.asList("a", "b"), done);
        assertFalse(scheduler.runNextAction());
        assertEquals("c", done.get(2));

        scheduler.addAction(new BaseAnimation(() -> done.add("dropped")));
        // Type 7 with no runnable; the true third argument is what lets it survive resume(), while
        // the "dropped" action does not, as the final list shows.
        scheduler.addAction(new BaseAnimation(7, null, true));
        scheduler.resume();
        assertFalse(scheduler.runNextAction());
        assertEquals(Arrays.asList("a", "b", "c", 7), done);
        // The default delay is 16 ms. At 2000 fps a whole-millisecond frame time would round down
        // to 0, but the delay comes out as 1 ms.
        assertEquals(16, scheduler.getFrameDelay());
        scheduler.setFps(2000);
        assertEquals(1, scheduler.getFrameDelay());
    }

    @Test
    public void frameLoopRunsQueuedActionsAndReportsStable() throws Exception {
        MapEngine map = mapView().getMap();
        final CountDownLatch ran = new CountDownLatch(1);
        final CountDownLatch stable = new CountDownLatch(1);
        map.setMapStableListener(stable::countDown);
        // Starts the real render thread, so queued actions run on their own. The finally block
        // stops it even if an assertion fails.
        map.startRendering();
        try {
            map.getScheduler().addAction(new BaseAnimation(ran::countDown));
            assertTrue(ran.await(5, TimeUnit.SECONDS));
            // After the zoom change and 600 ms with nothing else happening, the stable listener is
            // expected to have fired.
            map.setZoomLevel(14);
            SystemClock.sleep(600);
            assertTrue(stable.await(5, TimeUnit.SECONDS));
        } finally {
            map.stopRendering();
        }
    }

    @Test
    public void markersAndLinesLiveWhileDrawnAndTapsReachTheirListeners() {
        MapView2 view = mapView();
        MapEngine map = view.getMap();
        MapJni jni = map.getMapContext().getMapJni();
        // The marker is placed at the map centre in world coordinates, so a tap at the view centre
        // (200, 200) hits it.
        DoublePoint centre = map.getProjection().toDoublePoint(map.getCenter());
        GLIcon icon = new GLIcon("pin", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), (float) centre.x, (float) centre.y);
        IconElement marker = new IconElement(icon);
        // east lies 100 screen pixels right of the centre, since 100 / getScale() converts pixels
        // to world units. The line therefore runs from (200, 200) to (300, 200) on screen.
        GeoPoint east = map.getProjection().toGeoPoint(new DoublePoint(centre.x + 100 / map.getScale(), centre.y));
        LineOverlay line = new LineOverlay(Arrays.asList(map.getCenter(), east), 2, true);
        OverlayManager overlays = map.getOverlayManager();
        overlays.addElement(marker);
        overlays.addElement(line);
        // Added elements are handed to MapJni when a frame is drawn, which is why drawFrame()
        // comes before these checks.
        map.drawFrame();
        assertEquals("pin", jni.getMarkerName(marker.getDisplayId()));
        assertTrue(jni.hasLine(line.getId()));

        final List<String> taps = new ArrayList<>();
        overlays.setPoiTapListener(poi -> taps.add("poi " + poi.name + " " + Math.round(poi.point.getLatitudeE6() / 1e4)));
        overlays.setElementClickListeners(Collections.singletonList(() -> taps.add("line")));
        overlays.setEmptyTapListener(() -> taps.add("empty"));
        for (float[] at : new float[][]{{200, 200}, {300, 200}, {50, 50}}) {
            view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0], at[1], 0));
        }
        // The marker tap is reported as a POI named after the icon, with the centre latitude in
        // units of 1e-4 degrees: the E6 value divided by 1e4 and rounded.
        assertEquals(Arrays.asList("poi pin " + Math.round(map.getCenter().getLatitudeE6() / 1e4), "line", "empty"), taps);

        overlays.removeElement(marker);
        overlays.removeElement(line);
        // Removals also take effect on the next frame, after which MapJni holds no markers at all.
        map.drawFrame();
        assertNull(jni.getMarkerName(marker.getDisplayId()));
        assertFalse(jni.hasLine(line.getId()));
        assertEquals(0, jni.getMarkerCount());
    }

    @Test
    public void iconChangesAreResentAndStaleIconsDropped() {
        MapEngine map = mapView().getMap();
        MapJni jni = map.getMapContext().getMapJni();
        GLIcon icon = new GLIcon("a", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 1, 1);
        IconElement element = new IconElement(icon);
        map.getOverlayManager().addElement(element);
        map.drawFrame();
        // The first frame gave the element its display id. Changing the icon's name and bitmap is
        // sent on the next frame under that same id.
        int id = element.getDisplayId();
        icon.setIcon("b", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        map.drawFrame();
        assertEquals(id, element.getDisplayId());
        assertEquals("b", jni.getMarkerName(id));
        assertNotNull(BitmapCache.loadBitmap("b"));
        // The cache entry for the old name "a" is dropped once "b" replaces it.
        assertNull(BitmapCache.loadBitmap("a"));
    }

    @Test
    public void bitmapHelpersCopyScaleAndCompress() {
        Bitmap red = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // Copies a 10x20 red bitmap onto a 30x30 one at the top left. (5, 15) lies inside the red
        // area, while (25, 25) lies outside it and stays transparent (0).
        Bitmap copy = BitmapUtil.copyBitmapToSize(red, 30, 30);
        assertEquals(30, copy.getWidth());
        assertEquals(Color.RED, copy.getPixel(5, 15));
        assertEquals(0, copy.getPixel(25, 25));
        // Scale 2 doubles the width from 10 to 20; scale 1 returns the same object, not a copy.
        assertEquals(20, BitmapUtil.scaleBitmap(red, 2f).getWidth());
        assertSame(red, BitmapUtil.scaleBitmap(red, 1f));
        byte[] png = BitmapUtil.compressToBytes(red, Bitmap.CompressFormat.PNG);
        // 0x89 is the first byte of the PNG signature.
        assertEquals((byte) 0x89, png[0]);
        // A zero width gives null rather than an exception.
        assertNull(BitmapUtil.copyBitmapToSize(red, 0, 5));
        TextView label = new TextView(RuntimeEnvironment.getApplication());
        label.setText("标注");
        Bitmap shot = BitmapUtil.createViewBitmap(label);
        // The snapshot takes the label's measured width.
        assertEquals(label.getMeasuredWidth(), shot.getWidth());
        red.recycle();
        // After recycle() the bitmap can no longer be copied, and copyBitmap returns null.
        assertNull(BitmapUtil.copyBitmap(red));
    }

    @Test
    public void pressableImageShowsItsPressedBitmap() {
        PressableImageView button = new PressableImageView(RuntimeEnvironment.getApplication());
        Bitmap normal = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Bitmap pressed = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        normal.eraseColor(Color.BLUE);
        pressed.eraseColor(Color.RED);
        // Blue for normal and red for pressed, so drawing the drawable's current state shows which
        // bitmap the pressed state chose.
        button.setBackgroundBitmaps(RuntimeEnvironment.getApplication(), normal, pressed);
        StateListDrawable states = (StateListDrawable) button.getBackground();
        states.setState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled});
        Bitmap shown = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Without bounds the drawable would draw into an empty rectangle and leave the bitmap
        // blank.
        states.getCurrent().setBounds(0, 0, 4, 4);
        states.getCurrent().draw(new android.graphics.Canvas(shown));
        assertEquals(Color.RED, shown.getPixel(1, 1));
        button.clearBackground();
        // clearBackground also makes the view non-clickable.
        assertFalse(button.isClickable());
        assertNull(button.getBackground());
    }

    @Test
    public void heatTilePixelsFollowTheNodes() throws Exception {
        MapView2 view = mapView();
        final CountDownLatch ready = new CountDownLatch(1);
        LatLng hot = new LatLng(39.9, 116.4);
        HeatTileOverlay heat = new HeatTileOverlay(view, new HeatOverlayOptions()
                .nodes(Collections.singletonList(new HeatDataNode(hot, 1.0)))
                .radius(10)
                .readyListener(ready::countDown));
        assertTrue(ready.await(5, TimeUnit.SECONDS));
        int zoom = 12;
        // Works out by hand where the hot node falls. The projection gives level-20 world pixels,
        // and dividing by 2^(20-12) = 256 gives zoom-12 pixels. Dividing those by the 256-pixel
        // tile size gives the tile index, and the remainder is the pixel inside the tile.
        DoublePoint world = heat.getProjection().toDoublePoint(new GeoPoint(39900000, 116400000));
        double px = world.x / (1 << (20 - zoom)), py = world.y / (1 << (20 - zoom));
        int tileX = (int) (px / 256), tileY = (int) (py / 256);
        Bitmap tile = view.getMap().requestTile(tileX, tileY, zoom);
        int x = (int) (px - tileX * 256), y = (int) (py - tileY * 256);
        assertTrue(Color.alpha(tile.getPixel(x, y)) > 0);
        // Half a tile (128 px) away on both axes, far beyond the radius of 10, the pixel must be
        // fully empty.
        assertEquals(0, tile.getPixel((x + 128) % 256, (y + 128) % 256));
        // The tile three columns east holds no node, so the same pixel is empty there.
        Bitmap empty = view.getMap().requestTile(tileX + 3, tileY, zoom);
        assertEquals(0, empty.getPixel(x, y));
        heat.destroy();
        // After destroy() the map no longer gets a tile for this position.
        assertNull(view.getMap().requestTile(tileX, tileY, zoom));
    }

    @Test
    public void heatDataReloadsTheOverlaysLayerEvenWhenItIsReadyFirst() throws Exception {
        final CountDownLatch reloaded = new CountDownLatch(1);
        final Thread caller = Thread.currentThread();
        final boolean[] nodesTaken = {false};
        // Once the overlay has taken its nodes, the calling thread is slow: the data thread gets
        // to its reload before the caller goes on.
        MapView2 view = new MapView2(RuntimeEnvironment.getApplication()) {
            @Override
            public MapEngine getMap() {
                // Only the test thread is held back, and only after getNodes() has been called. It
                // waits up to a second, or until the reload has happened.
                if (nodesTaken[0] && Thread.currentThread() == caller) {
                    try {
                        reloaded.await(1, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
                return super.getMap();
            }
        };
        // The tile listener fires when the map's tiles are reloaded, and that reload is what the
        // test waits for.
        view.getMap().addMapTileListener(reloaded::countDown);
        HeatOverlayOptions options = new HeatOverlayOptions() {
            @Override
            public List<HeatDataNode> getNodes() {
                // Marks the moment the overlay has read its nodes, which switches on the delay in
                // getMap().
                nodesTaken[0] = true;
                return super.getNodes();
            }
        }.nodes(Collections.singletonList(new HeatDataNode(new LatLng(39.9, 116.4), 1.0)));
        HeatTileOverlay heat = new HeatTileOverlay(view, options);
        // The overlay must still bring about a reload, even though its data thread finished before
        // the constructor reached the map.
        assertTrue(reloaded.await(5, TimeUnit.SECONDS));
        heat.destroy();
    }

    @Test
    public void tileHeaderReadsLittleEndianInts() {
        // Three 4-byte little-endian ints. 5,0,0,0 is 5; 0xFF,1,0,0 is 255 + 1·256 = 511; 12,0,0,0
        // is 12.
        byte[] info = {5, 0, 0, 0, (byte) 0xFF, 1, 0, 0, 12, 0, 0, 0};
        TileHeader header = new TileHeader();
        header.parse(info);
        assertEquals(5, header.getTileX());
        assertEquals(511, header.getTileY());
        assertEquals(12, header.getZoom());
    }

    @Test
    public void worldMapOverlayWritesTileUrlsThenReturnsLoadedTiles() throws Exception {
        AppServer server = new AppServer(0);
        System.setProperty(ConfigNames.SERVER_PROPERTY, server.getUrl());
        try {
            MapView2 view = mapView();
            WorldMapOverlayManager manager = new WorldMapOverlayManager(view);
            OverlayHandle handle = manager.addOverlay(DefaultTileUrlProvider.getInstance());
            MapOverlay overlay = view.getOverlays().get(0);
            // The world overlay gets the lowest possible z-index, below every other overlay.
            assertEquals(Float.NEGATIVE_INFINITY, overlay.getZIndex(), 0f);
            assertFalse(MapRenderConfig.isEnabled());

            // Request buffer with x at byte 0, y at byte 4 and zoom at byte 8: here x 2, y 3, zoom
            // 7. getTileBitmap writes the tile's URL back into the same buffer and returns null
            // while the tile is not loaded.
            byte[] request = new byte[256];
            request[0] = 2;
            request[4] = 3;
            request[8] = 7;
            assertNull(((WorldMapOverlay) overlay).getTileBitmap(request));
            assertTrue(new String(request).trim().startsWith("https://s1.tileserver.example/oversea?z=7&x=2&y=3&"));

            Bitmap tile = view.getMap().requestTile(2, 3, 7);
            assertEquals(256, tile.getWidth());
            // Asking the map for the same tile again still gives a 256-pixel tile.
            assertEquals(256, view.getMap().requestTile(2, 3, 7).getWidth());
            // x 200 is past the 2^7 = 128 columns of zoom 7, and no tile is returned.
            assertNull(view.getMap().requestTile(200, 3, 7));
            handle.remove();
            assertTrue(view.getOverlays().isEmpty());
            // After handle.remove() the overlay list is empty and the map returns no tile for the
            // same position.
            assertNull(view.getMap().requestTile(2, 3, 7));
        } finally {
            server.stop();
        }
    }

    @Test
    public void defaultTileUrlsSpreadOverFourHosts() {
        // The host number follows from x and y: (5, 2) picks host 3 and (-7, 0) picks host 1, so a
        // negative x also gets a valid host.
        String url = DefaultTileUrlProvider.getInstance().getTileUrl(5, 2, 3);
        assertTrue(url.startsWith("https://s3.tileserver.example/oversea?z=3&x=5&y=2&styleid=1000&version=100&ch="));
        assertTrue(DefaultTileUrlProvider.getInstance().getTileUrl(-7, 0, 1).startsWith("https://s1."));
        // MapTile compares by value, so two tiles with the same three numbers are equal.
        assertEquals(new MapTile(11, 0, 4), new MapTile(11, 0, 4));
        assertFalse(new MapTile(11, 0, 4).equals(new MapTile(0, 7, 4)));
    }

    @Test
    public void projectionMapsGeoToLevel20WorldAndBack() {
        MapProjection projection = mapView().getMap().getProjection();
        // The level-20 world spans 2^28 units on each axis, so (0, 0) maps to its centre, 2^27 on
        // both.
        DoublePoint origin = projection.toDoublePoint(new GeoPoint(0, 0));
        assertEquals(1 << 27, origin.x, 1e-6);
        assertEquals(1 << 27, origin.y, 1e-6);
        GeoPoint beijing = new GeoPoint(39908000, 116397000);
        GeoPoint back = projection.toGeoPoint(projection.toDoublePoint(beijing));
        assertEquals(beijing.getLatitudeE6(), back.getLatitudeE6(), 1);
        assertEquals(beijing.getLongitudeE6(), back.getLongitudeE6(), 1);
        GeoPoint pole = projection.toGeoPoint(projection.toDoublePoint(new GeoPoint(90000000, 0)));
        // Latitude 90 cannot be projected and comes back clamped to about 89.19 degrees.
        assertEquals(89.19, pole.getLatitudeE6() / 1e6, 0.01);
        // Scale halves for each level below 20: level 18 is 2^(18-20) = 0.25 and level 19 is 0.5.
        assertEquals(0.25, projection.scaleForLevel(18), 0);
        assertEquals(0.5, projection.getScale(19.0), 0);
        mapViewZoom(projection);
    }

    private static void mapViewZoom(MapProjection projection) {
        projection.getCamera().update();
        // After update() the camera is at level 10, so the scale is 2^(10-20) = 1/1024.
        // toCurrentScale therefore multiplies (1, 2) by 1024, giving (1024, 2048).
        assertEquals(Math.pow(2, 10 - 20), projection.getScale(), 0);
        DoublePoint p20 = projection.toCurrentScale(new DoublePoint(1, 2));
        assertArrayEquals(new double[]{1024, 2048}, new double[]{p20.x, p20.y}, 0);
    }

    @Test
    public void edgeSwipeNotifiesOnceAndDismissesFarEnough() {
        final List<String> calls = new ArrayList<>();
        SwipeDismissDetector swipe = new SwipeDismissDetector();
        swipe.setCallback(new TencentMap.OnDismissCallback() {
            @Override
            public void onNotify() {
                calls.add("notify");
            }

            @Override
            public void onDismiss() {
                calls.add("dismiss");
            }
        });
        swipe.onDown(30, 100);
        swipe.onMove(42, 100);
        swipe.onMove(50, 100);
        swipe.onUp(64, 100);
        swipe.onDown(40, 100);
        swipe.onMove(90, 100);
        swipe.onUp(90, 100);
        swipe.onDown(10, 100);
        swipe.onUp(40, 100);
        // The three gestures together must produce exactly one notify followed by one dismiss.
        assertEquals(Arrays.asList("notify", "dismiss"), calls);
    }
}
