/*
 * Renders a heat map as a map tile layer. setNodes queues node data on a single data thread, which
 * loads it into a spatial index and asks the map to reload the layer. The map then pulls each tile
 * image through getTileBitmap: the tile address is decoded, nodes within the tile plus a radius
 * margin are queried, and each node's value is spread with a square fade matrix before the summed
 * values are mapped to ARGB colors. An optional generator can supply the fade matrix and the pixel
 * colors, and its output is replaced by the built-in versions when it fails a size check. remove
 * detaches the listeners and stops the executors; destroy also removes the layer and the provider.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import android.graphics.Bitmap;

import com.tencent.map.lib.basemap.data.DoublePoint;
import com.tencent.map.lib.gl.JNICallback;
import com.tencent.tencentmap.mapsdk.maps.model.HeatDataNode;
import com.tencent.tencentmap.mapsdk.maps.model.HeatNode;
import com.tencent.tencentmap.mapsdk.maps.model.HeatOverlayOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

public class HeatTileOverlay extends MapOverlay implements JNICallback.TileBitmapProvider, MapStateListener,
        MapAngleListener, MapTileListener {
    // sampling step; a rendered tile is 256 / sampleStep pixels wide
    public static int sampleStep = 1;
    private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;
    // queue for tile rendering tasks.
    private final BlockingQueue<Runnable> tileQueue;
    private final BlockingQueue<Runnable> dataQueue;
    private final int tileMargin = 80;
    // current active tiles
    ArrayList<HeatTile> tiles;
    // to be purge tiles
    ArrayList<HeatTile> staleTiles;
    /**
     * Stays -1 until the constructor receives the id from addTileLayer; the data task reloads this
     * id and destroy removes it.
     */
    private int mapLayerId = -1;
    // tile queue manage object
    private ThreadPoolExecutor tileExecutor;
    // data queue
    private ThreadPoolExecutor dataExecutor;
    // delegate to generate tile image
    private HeatOverlayOptions.HeatTileGenerator tileGenerator;
    private HeatOverlayOptions.OnHeatMapReadyListener readyListener;
    private HeatOverlayOptions.IColorMapper colorMapper;
    private TileHeader tileHeader;
    private MapProjection projection;
    private int radius;
    /**
     * Square table of (2 * radius) by (2 * radius) weights, indexed as row * 2 * radius + column,
     * built once in init and read by computeColors for every node.
     */
    private float[] fadeMatrix;
    private MapView2 mapView = null;
    private NodeIndex nodeIndex;

    public HeatTileOverlay(MapView2 mapView, HeatOverlayOptions options) {
        super();
        // init fields
        tiles = new ArrayList<>();
        staleTiles = new ArrayList<>();

        tileQueue = new LinkedBlockingQueue<>();
        dataQueue = new LinkedBlockingQueue<>();

        // The generator and radius must be set before init runs, because init builds the fade
        // matrix from them.
        tileGenerator = options.getHeatTileGenerator();
        readyListener = options.getOnHeatMapReadyListener();
        radius = options.getRadius();

        colorMapper = options.getColorMapper();
        // Without a caller mapper, DefaultColorMapper turns summed values into colors.
        if (colorMapper == null)
            colorMapper = new DefaultColorMapper();

        // prepare tools
        init(mapView);
        tileHeader = new TileHeader();
        // Makes this overlay the map's source of tile bitmaps, answered by getTileBitmap.
        mapView.getMap().setTileBitmapProvider(this);
        mapLayerId = mapView.getMap().addTileLayer();
        // init nodes once the layer they reload exists
        setNodes(options.getNodes());
    }

    /**
     * Initialize tools
     *
     * @param mapView
     */
    private void init(MapView2 mapView) {
        // save map view instance
        this.mapView = mapView;

        this.projection = new MapProjection(mapView);

        this.nodeIndex = new NodeIndexImpl(this);

        // Single-thread pool whose thread runs at priority MIN_PRIORITY + 2, that is 3; the core
        // thread is not ended by the 30 s keep-alive because core timeout is not enabled.
        this.tileExecutor = new ThreadPoolExecutor(1, 1, 30, KEEP_ALIVE_UNIT, tileQueue, new ThreadFactory() {

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r);
                t.setPriority(Thread.MIN_PRIORITY + 2);
                return t;
            }
        });
        // With one thread, data updates run one at a time in the order setNodes queued them.
        this.dataExecutor = new ThreadPoolExecutor(1, 1, 30, KEEP_ALIVE_UNIT, dataQueue);

        // apply with tile generator
        if (tileGenerator != null) {
            fadeMatrix = tileGenerator.generateFadeOutMatrix(radius);
            // A usable matrix needs at least (2 * radius) squared entries; for example, radius 20
            // needs 1600.
            if (fadeMatrix == null || fadeMatrix.length < radius * 4 * radius) {
                System.err.println("Invalid fade out matrix, fail to default.");
                fadeMatrix = createFadeMatrix();
            }
        } else {
            fadeMatrix = createFadeMatrix();
        }

        // add map event listeners
        mapView.getMap().addMapStateListener(this);
        mapView.getMap().addMapTileListener(this);
        mapView.getMap().addMapAngleListener(this);
    }

    /**
     * Every call queues a full re-index. Exceptions from execute are swallowed, such as the
     * rejection thrown once remove has shut the executor down.
     */
    public void setNodes(List<HeatDataNode> nodes) {
        try {
            dataExecutor.execute(new HeatDataUpdateTask(nodes));
        } catch (Exception ignored) {
        }
    }

    /**
     * Generate as default fade matrix
     */
    private float[] createFadeMatrix() {
        // Builds a radial falloff around the centre (radius, radius). For example, with radius 10
        // the centre gets exp(0) - exp(-1), about 0.632, and a cell at distance 10 or more gets 0.
        float[] outMatrix = new float[radius * 2 * 2 * radius];
        for (int i = 0; i < radius * 2; i++) {
            for (int j = 0; j < radius * 2; j++) {
                float value = 0;
                // get drop
                float distance = (float) Math.sqrt((i - radius) * (i - radius) + (j - radius) * (j - radius));
                float drop = 1 - distance / radius;
                // A negative drop means the cell lies beyond the radius, so only a disc inside the
                // square receives weight.
                if (drop < 0) {
                    value = 0;
                } else {
                    // Subtracting exp(-radius/10) makes the weight reach exactly 0 at the rim;
                    // dividing by exp(0) divides by 1.
                    value = (float) ((Math.exp(-distance / 10.0) - Math.exp(-radius / 10.0)) / Math
                            .exp(0));
                }
                // i is the column offset and j the row offset, matching the lookup in
                // computeColors.
                outMatrix[j * 2 * radius + i] = value;
            }
        }
        return outMatrix;
    }

    // empty implementations
    @Override
    public void draw(GL10 gl) {
    }

    @Override
    public boolean onTap(float px, float py) {
        return false;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    /**
     * Queues are emptied before shutdownNow, so pending tasks are dropped and a running task is
     * interrupted; the tile layer and bitmap provider stay registered until destroy.
     */
    @Override
    public void remove() {
        // remove tile event
        mapView.getMap().removeMapStateListener(this);
        mapView.getMap().removeMapTileListener(this);
        mapView.getMap().removeMapAngleListener(this);

        // clear current queue
        if (tileQueue != null) {
            tileQueue.clear();
        }
        if (tileExecutor != null) {
            tileExecutor.shutdownNow();
        }
        if (dataQueue != null) {
            dataQueue.clear();
        }
        if (dataExecutor != null) {
            dataExecutor.shutdownNow();
        }

        // clear all tiles
        clearTiles(tiles);
        clearTiles(staleTiles);

        // run system gc hint
        System.gc();
    }

    private void clearTiles(ArrayList<HeatTile> tileList) {
        if (tileList != null) {
            for (HeatTile ht : tileList) {
                ht.recycle();
            }
            tileList.clear();
        }
    }

    @Override
    public void destroy() {
        // The layer and provider are removed first so the map stops requesting bitmaps; then
        // tileHeader is cleared and remove stops the executors and recycles tiles.
        mapView.getMap().removeTileLayer(mapLayerId);
        mapView.getMap().setTileBitmapProvider(null);
        tileHeader = null;
        remove();
    }

    @Override
    public Bitmap getTileBitmap(byte[] info) {
        // prepare tile header
        tileHeader.parse(info);
        projection.getCamera().update();

        HeatTile tile = new HeatTile(tileHeader.getTileX(), tileHeader.getTileY(),
                tileHeader.getZoom());
        // Converts tile corners to zoom-20 pixel units. For example, column 3 at zoom 18 gives (3
        // * 256) << 2 = 3072 on the left and (4 * 256) << 2 = 4096 on the right.
        DoublePoint leftTop20 = new DoublePoint((tileHeader.getTileX() * 256) << (20 - tileHeader.getZoom()),
                (tileHeader.getTileY() * 256) << (20 - tileHeader.getZoom()));
        DoublePoint rightBottom20 = new DoublePoint(((tileHeader.getTileX() + 1) * 256) << (20 - tileHeader.getZoom()),
                ((tileHeader.getTileY() + 1) * 256) << (20 - tileHeader.getZoom()));
        tile.setTopLeft(leftTop20);
        tile.setBottomRight(rightBottom20);


        return renderTile(tile);
    }

    @Override
    public void refresh() {
    }

    /**
     * Queries nodes around the tile, converts them to tile-relative positions, computes one color
     * per pixel and wraps the colors in a bitmap; it returns null when bitmap creation throws.
     */
    private Bitmap renderTile(HeatTile tile) {
        // create data array
        int tileWidth = 256 / sampleStep;
        int tileHeight = 256 / sampleStep;

        DoublePoint leftTop20 = tile.getTopLeft();
        DoublePoint rightBottom20 = tile.getBottomRight();

        // pick current nodes
        double zoomScale = 1 / Math.pow(2, 20 - tile.getZoom());
        DoublePoint paddingLeftTop20 = new DoublePoint(leftTop20.x - radius / zoomScale, leftTop20.y - radius / zoomScale);
        DoublePoint paddingRightBottom20 = new DoublePoint(rightBottom20.x + radius / zoomScale, rightBottom20.y + radius / zoomScale);

        // pick current nodes
        List<IndexedNode> nodes = nodeIndex.query(paddingLeftTop20, paddingRightBottom20, zoomScale);
        List<HeatNode> heatNodes = new ArrayList<>();

        for (IndexedNode node : nodes) {
            // make the geo point tile relative
            DoublePoint mapPoint = node.getPosition();
            double value = node.getValue();
            double spx = mapPoint.x - leftTop20.x;
            double spy = mapPoint.y - leftTop20.y;
            // Node positions become offsets from the tile's top-left corner, multiplied by the
            // projection's scale for this zoom; computeColors uses the results as pixel column and
            // row.
            double scale = projection.scaleForLevel(tile.getZoom());
            double x = spx * scale;
            double y = spy * scale;

            HeatNode hn = new HeatNode(x, y, value);
            heatNodes.add(hn);
        }
        int[] colors;
        // apply with tileGenerator if provided
        if (tileGenerator != null) {
            colors = tileGenerator.generateHeatTile(heatNodes, fadeMatrix,
                    radius, 256, colorMapper);
            // if invalid, use the default algorithm
            if (colors == null || colors.length != 65536) {
                colors = computeColors(heatNodes, fadeMatrix,
                        radius, 256, colorMapper);
            }
        } else {
            colors = computeColors(heatNodes, fadeMatrix,
                    radius, 256, colorMapper);
        }

        Bitmap bm;
        try {
            bm = Bitmap.createBitmap(colors, tileHeight, tileWidth, Bitmap.Config.ARGB_8888);
            tile.setBitmap(bm);
            return bm;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Adds every node's value, weighted by the fade matrix, into a per-pixel sum over a 2 * radius
     * square centred on the node. Only positive sums are then colored, so a null or empty node
     * list returns an all-zero array. The matrix is indexed with the int field radius, which
     * equals the float parameter in the calls shown.
     */
    private int[] computeColors(List<HeatNode> nodes, float[]
            fadeOutMatrix, float radius, int tileSize, final HeatOverlayOptions.IColorMapper colorMapper) {
        // create data array
        int tileWidth = tileSize;
        int tileHeight = tileSize;
        float[] pointValues = new float[tileWidth * tileHeight];
        int[] colors = new int[tileWidth * tileHeight];

        if (nodes != null && !nodes.isEmpty()) {
            for (HeatNode node : nodes) {
                double value = node.getValue();
                double x = node.getX();
                double y = node.getY();

                // apply with fade out matrix
                if (value > 0) {
                    for (int i = 0; i < 2 * radius; i++) {
                        for (int j = 0; j < 2 * radius; j++) {
                            // For example, a node at x = 5.0 with radius 10 gives columns -5
                            // through 14; the five negative ones are skipped by the bounds check.
                            int column = (int) (x - radius + i);
                            int row = (int) (y - radius + j);
                            if (row >= 0 && column >= 0 && row < tileWidth && column < tileHeight) {
                                int index = tileHeight * row + column;
                                pointValues[index] += fadeOutMatrix[j * 2 * this.radius + i] * value;
                            }
                        }
                    }
                }
            }

            // assign valid colors
            for (int i = 0; i < tileHeight * tileWidth; i++) {
                // Pixels whose sum stays at 0 keep the color value 0, which is fully transparent
                // in ARGB.
                if (pointValues[i] > 0) {
                    colors[i] = colorMapper.colorForValue(pointValues[i]);
                }
            }
        }

        return colors;
    }

    @Override
    public void onMapChanged() {
        refresh();
    }

    @Override
    public void onStateChanged(MapChangeEvent.ChangeType change) {
        if (change != MapChangeEvent.ChangeType.NO_CHANGED)
            refresh();
    }

    @Override
    public void onAngleChanged(double angle) {
        // Angle changes within plus or minus 1 are ignored.
        if (angle > 1 || angle < -1) {
            refresh();
        }
    }

    public MapProjection getProjection() {
        return projection;
    }

    /**
     * Heat Data Update Task
     */
    private class HeatDataUpdateTask implements Runnable {

        private List<HeatDataNode> nodes;

        public HeatDataUpdateTask(List<HeatDataNode> nodes) {
            this.nodes = nodes;
        }

        /**
         * Runs on the data thread, so the ready listener is called there too. The index is filled
         * before the layer reload so that tiles requested after the reload read the new data.
         */
        @Override
        public void run() {
            clearTiles(tiles);
            clearTiles(staleTiles);
            // inject data into index
            nodeIndex.update(nodes);
            if (readyListener != null) {
                readyListener.onHeatMapReady();
            }
            mapView.getMap().reloadTileLayer(mapLayerId);
        }
    }
}
