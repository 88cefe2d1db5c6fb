package com.tencent.tencentmap.mapsdk.maps.render;

import com.tencent.map.lib.basemap.data.DoublePoint;
import com.tencent.tencentmap.mapsdk.maps.model.HeatDataNode;

import java.util.List;

/**
 * Weighted heat nodes, queried by a level-20 world rectangle.
 */
public interface NodeIndex {
    void update(List<HeatDataNode> nodes);

    List<IndexedNode> query(DoublePoint leftTop20, DoublePoint rightBottom20, double zoomScale);
}
