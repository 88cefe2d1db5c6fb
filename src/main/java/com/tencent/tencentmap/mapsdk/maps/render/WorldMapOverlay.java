/*
 * Feeds world map tiles to the native map renderer as an overlay. The constructor registers this
 * object for map state, tile, angle, tile-bitmap and tile-loaded callbacks, and remove unregisters
 * them all. When the renderer asks for a tile, getTileBitmap returns a cached bitmap or writes the
 * download URL into the request buffer. When a download finishes, onTileLoaded decodes the bytes
 * and puts the bitmap in the cache. Both callbacks compute the tile's corners in the projection's
 * current scale.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.map.lib.basemap.data.DoublePoint;
import com.tencent.map.lib.gl.JNICallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

public class WorldMapOverlay extends MapOverlay
        implements JNICallback.TileBitmapCallback, JNICallback.TileLoadedCallback, MapStateListener, MapAngleListener, MapTileListener {

    /**
     * Read once when the class loads, e.g. "en-US"; later locale changes are not reflected.
     */
    public static final String localeTag = Locale.getDefault().getLanguage()
            + "-" + Locale.getDefault().getCountry();

    private MapView2 mapView = null;
    TileUrlProvider urlProvider;
    private MapProjection projection;
    private TileCacheManager tileCache;
    public final int tileSize = 512;
    ArrayList<HeatTile> pendingTiles = new ArrayList<>();
    ArrayList<HeatTile> readyTiles = new ArrayList<>();
    private int zoomLevel = -1;

    boolean enabled;

    public WorldMapOverlay(MapView2 mapView, TileUrlProvider urlProvider) {
        tileCache = TileCacheManager.getInstance(mapView.getContext().getApplicationContext());
        this.bindMapView(mapView, urlProvider);
        // Zoom is captured once here; destroy() restores it.
        this.zoomLevel = mapView.getMap().getZoomLevel();
    }

    private void bindMapView(MapView2 mapView, TileUrlProvider urlProvider) {
        this.mapView = mapView;
        this.urlProvider = urlProvider;
        projection = new MapProjection(mapView);
        mapView.getMap().addMapStateListener(this);
        mapView.getMap().addMapTileListener(this);
        mapView.getMap().addMapAngleListener(this);
        mapView.getMap().setTileBitmapCallback(this);
        mapView.getMap().setTileLoadedCallback(this);
        MapRenderConfig.setEnabled(false);
    }

    @Override
    public void draw(GL10 gl) {
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public boolean onTap(float x, float y) {
        return false;
    }

    @Override
    public void remove() {
        mapView.getMap().removeMapStateListener(this);
        mapView.getMap().removeMapTileListener(this);
        mapView.getMap().removeMapAngleListener(this);
        mapView.getMap().setTileBitmapCallback(null);
        mapView.getMap().setTileLoadedCallback(null);
        // Recycles every tile in both lists and empties them, so the overlay holds no bitmaps
        // after removal.
        recycleTiles(pendingTiles);
        recycleTiles(readyTiles);
        System.gc();
    }

    private void recycleTiles(ArrayList<HeatTile> tiles) {
        if (tiles != null) {
            for (HeatTile tile : tiles) {
                tile.recycle();
            }
            tiles.clear();
        }
    }

    @Override
    public void destroy() {
        // Zoom must be restored before remove(), while the map view is still reachable through
        // this object.
        mapView.getMap().setZoomLevel(zoomLevel);
        remove();
    }

    @Override
    public void refresh() {
    }

    @Override
    public Bitmap getTileBitmap(byte[] bytes) {
        Bitmap bitmap = null;
        // Returns null without touching the buffer until the map is ready.
        if (mapView != null && mapView.isMapReady()) {
        	TileHeader tileInfo = new TileHeader();
        	tileInfo.parse(bytes);
            projection.getCamera().update();
            HeatTile tile = new HeatTile(tileInfo.getTileX(), tileInfo.getTileY(), tileInfo.getZoom());
            // Y grows upward in this pixel space: the top-left corner uses row y+1 and the
            // bottom-right uses row y. For x=2, y=3 and 512-pixel tiles, top-left is (1024, 2048)
            // and bottom-right is (1536, 1536) before scaling.
            DoublePoint tileLeftTopPixel = new DoublePoint(tile.getTileX() * tileSize, (tile.getTileY() + 1) * tileSize);
            DoublePoint leftTop20 = projection.toCurrentScale(tileLeftTopPixel);
            DoublePoint tileRightBottomPixel = new DoublePoint((tile.getTileX() + 1) * tileSize, tile.getTileY() * tileSize);
            DoublePoint rightBottom20 = projection.toCurrentScale(tileRightBottomPixel);
            tile.setTopLeft(leftTop20);
            tile.setBottomRight(rightBottom20);

            // On a cache hit the bitmap is returned and the buffer is left unchanged.
            if (tileCache.loadCached(tile)) {
                bitmap = tile.getBitmap();
            } else {
                // Not cached: write the tile URL back into the request buffer.
                String url = urlProvider.getTileUrl(tile.getTileX(), tile.getTileY(), tile.getZoom());
                byte[] bUrl = url.getBytes();
                // Zero-filling first leaves the URL terminated by zero bytes after its end. The
                // buffer must be at least as long as the URL's bytes, or System.arraycopy throws.
                Arrays.fill(bytes, (byte) 0);
                System.arraycopy(bUrl, 0, bytes, 0, bUrl.length);
            }
        }
        return bitmap;
    }

    @Override
    public void onMapChanged() {
        refresh();
    }

    @Override
    public void onStateChanged(MapChangeEvent.ChangeType type) {
        if (type != MapChangeEvent.ChangeType.NO_CHANGED) {
            refresh();
        }
    }

    @Override
    public void onAngleChanged(double angle) {
        // Angles within one degree either way do not trigger a refresh.
        if (angle > 1 || angle < -1) {
            refresh();
        }
    }

    @Override
    public void onTileLoaded(byte[] header, byte[] data) {
    	TileHeader tileInfo = new TileHeader();
    	tileInfo.parse(header);
        HeatTile tile = new HeatTile(tileInfo.getTileX(), tileInfo.getTileY(), tileInfo.getZoom());
        DoublePoint tileLeftTopPixel = new DoublePoint(tile.getTileX() * tileSize, (tile.getTileY() + 1) * tileSize);
        DoublePoint leftTop20 = projection.toCurrentScale(tileLeftTopPixel);
        DoublePoint tileRightBottomPixel = new DoublePoint((tile.getTileX() + 1) * tileSize, tile.getTileY() * tileSize);
        DoublePoint rightBottom20 = projection.toCurrentScale(tileRightBottomPixel);
        tile.setTopLeft(leftTop20);
        tile.setBottomRight(rightBottom20);
        // decodeByteArray returns null for bytes it cannot decode, so only decoded bitmaps are
        // cached; the tile itself may still end up holding null.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        tile.setBitmap(bitmap);
        if (bitmap != null) tileCache.put(tile, bitmap);
    }
}
