package com.tencent.tencentmap.mapsdk.maps.render;

import com.tencent.map.lib.gl.model.GLIcon;
import com.tencent.map.lib.util.PointUtil;

/**
 * A marker: one icon sent to the engine each frame at its level-20 world position.
 */
public class IconElement extends OverlayElement implements DisplayElement {
    private final GLIcon icon;

    public IconElement(GLIcon icon) {
        this.icon = icon;
    }

    public void drawIcons(BitmapCache cache, MapProjection projection) {
        cache.updateIcon(PointUtil.toGeoPoint(icon.mPositionX, icon.mPositionY), icon, false, 0, false, false, 0);
    }

    @Override
    public void draw(BitmapCache cache, MapProjection projection) {
    }

    @Override
    public int getDisplayId() {
        return icon.mDisplayId;
    }
}
