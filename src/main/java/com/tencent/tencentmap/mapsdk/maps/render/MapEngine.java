/*
 * Holds the camera as a centre in E6 units, a scale relative to level 20, and a rotation. Every
 * camera change goes through cameraChanged, which refreshes the shared MapChangeEvent, notifies
 * the listeners, reports the new parameters to the ActionScheduler and posts a redraw. Camera
 * animations are queued on that scheduler and come back one frame at a time through perform,
 * reading the live camera through host. Tiles are served by requestTile from a provider, a
 * callback or a download.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.graphics.Bitmap;

import com.tencent.map.lib.MapCallbacks;
import com.tencent.map.lib.basemap.data.DoublePoint;
import com.tencent.map.lib.basemap.data.GeoPoint;
import com.tencent.map.lib.gl.JNICallback;
import com.tencent.map.lib.gl.TextureCache;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Java side of the map engine: the camera (centre, scale, rotation), the listeners told of its
 * changes, the tile layers and the callbacks that draw, fetch and receive tiles, the action queue
 * that runs camera animations frame by frame, and the overlay elements drawn each frame.
 */
public class MapEngine implements ActionScheduler.ActionExecutor {
    /**
     * Zoom levels are measured against this level: at level 20 the scale is 1, and each level
     * lower halves it.
     */
    public static final int MAX_ZOOM_LEVEL = 20;
    /** Room for a tile request: x, y and zoom, or the tile's URL written back. */
    private static final int REQUEST_SIZE = 1024;

    private final MapView2 view;
    private final List<MapStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<MapTileListener> tileListeners = new CopyOnWriteArrayList<>();
    private final List<MapAngleListener> angleListeners = new CopyOnWriteArrayList<>();
    /**
     * Ids of the added tile layers; requestTile asks the bitmap provider only while at least one
     * is present.
     */
    private final List<Integer> tileLayers = new CopyOnWriteArrayList<>();
    private int lastLayerId;
    private JNICallback.TileBitmapProvider tileBitmapProvider;
    private JNICallback.TileBitmapCallback tileBitmapCallback;
    private JNICallback.TileLoadedCallback tileLoadedCallback;
    private final MapChangeEvent mapChangeEvent;
    private final ActionScheduler scheduler;
    private final MapRenderListener renderListener;
    private final MapContextImpl mapContext;
    private final BitmapCache bitmapCache;
    private final OverlayManager overlayManager;
    private MapProjection projection;
    private volatile GeoPoint center = new GeoPoint(39908000, 116397000);
    /**
     * The starting scale is 2^(10 - 20) = 1/1024, which getZoomLevel reads back as level 10.
     */
    private volatile double scale = Math.pow(2, 10 - MAX_ZOOM_LEVEL);
    private volatile float rotate;
    private volatile float skew;
    private String serverUrl;
    private MapCallbacks callbacks;
    private TileFetcher dataFetcher;

    MapEngine(MapView2 view) {
        this.view = view;
        mapChangeEvent = new MapChangeEvent(this);
        scheduler = new ActionScheduler(this);
        // The scheduler also serves as the render listener, so the TICK action in perform asks the
        // scheduler itself to run its next action.
        renderListener = scheduler;
        mapContext = new MapContextImpl(view.getContext(), this);
        bitmapCache = new BitmapCache(mapContext, new TextureCache(), mapContext.getMapJni());
        overlayManager = new OverlayManager(mapContext);
    }

    // ---- listeners ----

    public void addMapStateListener(MapStateListener listener) {
        stateListeners.add(listener);
    }

    public void removeMapStateListener(MapStateListener listener) {
        stateListeners.remove(listener);
    }

    public void addMapTileListener(MapTileListener listener) {
        tileListeners.add(listener);
    }

    public void removeMapTileListener(MapTileListener listener) {
        tileListeners.remove(listener);
    }

    public void addMapAngleListener(MapAngleListener listener) {
        angleListeners.add(listener);
    }

    public void removeMapAngleListener(MapAngleListener listener) {
        angleListeners.remove(listener);
    }

    public void setMapStableListener(MapStableListener listener) {
        scheduler.setListener(listener);
    }

    /**
     * The change event is refreshed first, so listeners that read it see the new scale level. The
     * scheduler then gets the new centre, zoom and rotation, and the redraw is posted last.
     */
    private void cameraChanged(MapChangeEvent.ChangeType type) {
        mapChangeEvent.update();
        for (MapStateListener listener : stateListeners) {
            listener.onStateChanged(type);
        }
        for (MapTileListener listener : tileListeners) {
            listener.onMapChanged();
        }
        scheduler.onMapParamChanged(new MapParam(center.getLatitudeE6(), center.getLongitudeE6(), getZoomLevel(), rotate));
        requestRender();
    }

    // ---- camera ----

    public GeoPoint getCenter() {
        return center;
    }

    public void setCenter(GeoPoint point) {
        center = point;
        cameraChanged(MapChangeEvent.ChangeType.MOVED);
    }

    /** The scale against level 20, 2^(level - 20). */
    public float getScale() {
        return (float) scale;
    }

    /**
     * Rounds the level derived from the scale. A scale of 0.25 gives 20 + log2(0.25) = 18, and a
     * scale of 0.3 gives about 18.26, which rounds to 18.
     */
    public int getZoomLevel() {
        return (int) Math.round(MAX_ZOOM_LEVEL + Math.log(scale) / Math.log(2));
    }

    public void setZoomLevel(int level) {
        // Levels above 20 are clamped before conversion, so setZoomLevel(22) gives scale 1. Lower
        // levels have no bound here.
        setScale(Math.pow(2, Math.min(level, MAX_ZOOM_LEVEL) - MAX_ZOOM_LEVEL));
    }

    private void setScale(double newScale) {
        // Any scale above 1 is clamped, so neither setZoomLevel nor animation frames that multiply
        // the scale can go past level 20.
        scale = Math.min(newScale, 1);
        cameraChanged(MapChangeEvent.ChangeType.SCALED);
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float angle) {
        // Listeners get the change in angle, not the new angle: turning from 30 to 45 reports 15.
        // rotate is stored before they are told, so they read the new value.
        float turned = angle - rotate;
        rotate = angle;
        for (MapAngleListener listener : angleListeners) {
            listener.onAngleChanged(turned);
        }
        cameraChanged(MapChangeEvent.ChangeType.ROTATED);
    }

    public MapChangeEvent getMapChangeEvent() {
        return mapChangeEvent;
    }

    public MapProjection getProjection() {
        if (projection == null) {
            projection = new MapProjection(view);
        }
        return projection;
    }

    /** A level-20 world point on the screen. */
    DoublePoint toScreen(DoublePoint world) {
        // Both points are level-20 world coordinates; their offset is scaled and added to the
        // view's centre. At scale 0.5, a point 200 units right of the centre lands at x = 100 +
        // 540 = 640 in a 1080-wide view.
        DoublePoint c = getProjection().toDoublePoint(center);
        return new DoublePoint((world.x - c.x) * scale + view.getWidth() / 2.0, (world.y - c.y) * scale + view.getHeight() / 2.0);
    }

    // ---- actions: camera animations run on the frame loop ----

    /** Starts the frame loop that runs the queued actions. */
    public void startRendering() {
        scheduler.start();
    }

    public void stopRendering() {
        scheduler.stop();
    }

    public void animateCamera(CameraAnimation animation) {
        // The animation reads the live camera through host. Its listener is the shared change
        // event, whose onStart, onCancel and onFinish refresh the scale level; the last two also
        // request a redraw.
        animation.setHost(host);
        animation.setListener(mapChangeEvent);
        scheduler.addAction(animation);
    }

    public ActionScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public void perform(BaseAnimation action) {
        // Checked in order: the scheduler's TICK marker, which advances the queue; then a wrapped
        // Runnable posted through host; then a camera frame. A CameraAnimation that also has a
        // runnable runs only the runnable.
        if (action == BaseAnimation.TICK) {
            renderListener.runNextAction();
        } else if (action.runnable != null) {
            action.runnable.run();
        } else if (action instanceof CameraAnimation) {
            apply((CameraAnimation) action);
        }
    }

    /** Applies one frame of a camera animation. */
    private void apply(CameraAnimation frame) {
        // The delta is in screen pixels, so it is divided by the scale to get world units: at
        // scale 0.5, a 10-pixel delta moves the centre 20 world units.
        if (frame.isTranslating() && (frame.getDeltaX() != 0 || frame.getDeltaY() != 0)) {
            DoublePoint c = getProjection().toDoublePoint(center);
            center = getProjection().toGeoPoint(new DoublePoint(c.x + frame.getDeltaX() / scale, c.y + frame.getDeltaY() / scale));
        }
        if (frame.hasGeoTarget()) {
            center = new GeoPoint(frame.getCurrentLat(), frame.getCurrentLng());
        }
        if (frame.hasSkew()) {
            skew = frame.getCurrentSkew();
        }
        // setRotate already runs cameraChanged, so a rotating frame reports ROTATED and then also
        // MOVED or SCALED below.
        if (frame.hasRotate()) {
            setRotate(frame.getCurrentRotate());
        }
        // A zoom frame multiplies the current scale, which setScale clamps to 1, and reports
        // SCALED. Any other frame still reports MOVED, so changes to centre and skew reach the
        // listeners and trigger a redraw.
        if (frame.isZooming()) {
            setScale(scale * frame.getScale());
        } else {
            cameraChanged(MapChangeEvent.ChangeType.MOVED);
        }
    }

    /**
     * The camera as animations see it. Both centre getters return the same centre, and
     * getZoomLevel here keeps the fractional level, unlike the rounded public getZoomLevel.
     */
    private final CameraAnimation.AnimationHost host = new CameraAnimation.AnimationHost() {
        @Override
        public void postAction(Runnable action) {
            scheduler.addAction(new BaseAnimation(action));
        }

        @Override
        public GeoPoint getCenterGeo() {
            return center;
        }

        @Override
        public GeoPoint getAltCenterGeo() {
            return center;
        }

        @Override
        public float getZoomLevel() {
            return (float) (MAX_ZOOM_LEVEL + Math.log(scale) / Math.log(2));
        }

        @Override
        public int getMaxZoomLevel() {
            return MAX_ZOOM_LEVEL;
        }

        @Override
        public float getMapScale() {
            return (float) scale;
        }

        @Override
        public float getRotate() {
            return rotate;
        }

        @Override
        public float getSkew() {
            return skew;
        }
    };

    // ---- tiles ----

    public int addTileLayer() {
        int id = ++lastLayerId;
        tileLayers.add(id);
        requestRender();
        return id;
    }

    /** The layer's tiles are asked for again. */
    public void reloadTileLayer(int id) {
        if (tileLayers.contains(id)) {
            for (MapTileListener listener : tileListeners) {
                listener.onMapChanged();
            }
            requestRender();
        }
    }

    public void removeTileLayer(int id) {
        tileLayers.remove((Integer) id);
        requestRender();
    }

    public void setTileBitmapProvider(JNICallback.TileBitmapProvider provider) {
        tileBitmapProvider = provider;
    }

    public void setTileBitmapCallback(JNICallback.TileBitmapCallback callback) {
        tileBitmapCallback = callback;
    }

    public void setTileLoadedCallback(JNICallback.TileLoadedCallback callback) {
        tileLoadedCallback = callback;
    }

    private static byte[] tileRequest(int x, int y, int zoom) {
        // Writes x, y and zoom as least-significant-first ints at bytes 0, 4 and 8 of a new
        // zero-filled buffer; all other bytes stay zero.
        byte[] request = new byte[REQUEST_SIZE];
        ByteUtil.putInt(request, 0, x);
        ByteUtil.putInt(request, 4, y);
        ByteUtil.putInt(request, 8, zoom);
        return request;
    }

    /**
     * Tile (x, y, zoom) of the map: drawn by the tile layer's provider, else answered by the tile
     * callback; when the callback writes the tile's URL into the request instead, the engine
     * downloads it, hands it to the loaded callback and asks again. Null when no one has the tile.
     */
    public Bitmap requestTile(int x, int y, int zoom) {
        if (tileBitmapProvider != null && !tileLayers.isEmpty()) {
            Bitmap drawn = tileBitmapProvider.getTileBitmap(tileRequest(x, y, zoom));
            if (drawn != null) {
                return drawn;
            }
        }
        JNICallback.TileBitmapCallback callback = tileBitmapCallback;
        if (callback == null) {
            return null;
        }
        byte[] request = tileRequest(x, y, zoom);
        Bitmap cached = callback.getTileBitmap(request);
        // A bitmap from the callback is returned at once. Without a loaded callback, null is
        // returned and nothing is downloaded.
        if (cached != null || tileLoadedCallback == null) {
            return cached;
        }
        // The callback may have written a URL over the request, so the text is read up to the
        // first zero byte. Only text that starts with http is downloaded.
        int end = 0;
        while (end < request.length && request[end] != 0) {
            end++;
        }
        String url = new String(request, 0, end, StandardCharsets.UTF_8);
        byte[] data = url.startsWith("http") ? download(url) : null;
        if (data == null) {
            return null;
        }
        // New request buffers are built for the loaded callback and for the second lookup, because
        // the first buffer may now hold the URL. The second lookup's result, which may be null, is
        // returned.
        tileLoadedCallback.onTileLoaded(tileRequest(x, y, zoom), data);
        return callback.getTileBitmap(tileRequest(x, y, zoom));
    }

    /** Downloads a tile through the layer's tile fetcher, or the engine's own network. */
    private byte[] download(String url) {
        // A tile fetcher from the layer's callbacks is used first. Otherwise the shared
        // TileNetwork downloads the tile, and any exception is logged and gives null.
        if (callbacks != null && callbacks.getTileFetcher() != null) {
            return callbacks.getTileFetcher().fetch(url);
        }
        try {
            return TileNetwork.getInstance().download(url);
        } catch (Exception e) {
            com.tencent.map.lib.MapLog.log("tile download failed: " + url + " " + e);
            return null;
        }
    }

    /** The callbacks and data fetcher a layer hands the engine. */
    public void setCallbacks(MapCallbacks callbacks, TileFetcher dataFetcher) {
        this.callbacks = callbacks;
        this.dataFetcher = dataFetcher;
    }

    /** Map data from the engine's server, through the data fetcher. */
    public byte[] fetchMapData(String path) {
        // Returns null unless both a data fetcher and a server URL are set. The path is appended
        // to the URL as it stands, with no separator added.
        return dataFetcher == null || serverUrl == null ? null : dataFetcher.fetch(serverUrl + path);
    }

    /** The host of the engine's own data. */
    public void setServerUrl(String url) {
        serverUrl = url;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    // ---- frames and overlay elements ----

    public void requestRender() {
        view.postInvalidate();
    }

    public OverlayManager getOverlayManager() {
        return overlayManager;
    }

    public MapContext getMapContext() {
        return mapContext;
    }

    /** Draws the overlay elements; those not drawn again are dropped. */
    public void drawFrame() {
        overlayManager.draw(bitmapCache, getProjection());
        bitmapCache.update();
    }

    public boolean onTap(float x, float y) {
        return overlayManager.hitTest(getProjection(), x, y);
    }
}
