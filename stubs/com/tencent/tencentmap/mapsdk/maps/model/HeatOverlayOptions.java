// Stand-in for the map SDK's HeatOverlayOptions (the map SDK can't be had here): the nodes, radius
// and optional tile generator, colour mapper and ready listener of a heat overlay.
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.List;

public class HeatOverlayOptions {
    public interface HeatTileGenerator {
        float[] generateFadeOutMatrix(int radius);

        int[] generateHeatTile(List<HeatNode> nodes, float[] fadeMatrix, int radius, int tileSize, IColorMapper mapper);
    }

    public interface OnHeatMapReadyListener {
        void onHeatMapReady();
    }

    public interface IColorMapper {
        int colorForValue(double value);
    }

    private List<HeatDataNode> nodes;
    private int radius = 18;
    private HeatTileGenerator heatTileGenerator;
    private IColorMapper colorMapper;
    private OnHeatMapReadyListener onHeatMapReadyListener;

    public HeatOverlayOptions nodes(List<HeatDataNode> nodes) {
        this.nodes = nodes;
        return this;
    }

    public HeatOverlayOptions radius(int radius) {
        this.radius = radius;
        return this;
    }

    public HeatOverlayOptions tileGenerator(HeatTileGenerator generator) {
        heatTileGenerator = generator;
        return this;
    }

    public HeatOverlayOptions colorMapper(IColorMapper mapper) {
        colorMapper = mapper;
        return this;
    }

    public HeatOverlayOptions readyListener(OnHeatMapReadyListener listener) {
        onHeatMapReadyListener = listener;
        return this;
    }

    public List<HeatDataNode> getNodes() {
        return nodes;
    }

    public int getRadius() {
        return radius;
    }

    public HeatTileGenerator getHeatTileGenerator() {
        return heatTileGenerator;
    }

    public IColorMapper getColorMapper() {
        return colorMapper;
    }

    public OnHeatMapReadyListener getOnHeatMapReadyListener() {
        return onHeatMapReadyListener;
    }
}
