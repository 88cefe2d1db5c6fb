package com.tencent.tencentmap.mapsdk.maps.render;

import android.graphics.Color;

import com.tencent.tencentmap.mapsdk.maps.model.HeatOverlayOptions;

/**
 * Heat colours: low values blue and faint, rising through green and yellow to an opaque red at 1
 * and above.
 */
public class DefaultColorMapper implements HeatOverlayOptions.IColorMapper {
    @Override
    public int colorForValue(double value) {
        float v = (float) Math.min(1, Math.max(0, value));
        float hue = 240 * (1 - v);
        return Color.HSVToColor((int) (64 + 191 * v), new float[]{hue, 1f, 1f});
    }
}
