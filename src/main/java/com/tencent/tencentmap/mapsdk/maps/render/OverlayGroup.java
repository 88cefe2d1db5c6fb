/*
 * Holds elements in a copy-on-write list, so drawing and tap handling can iterate while another
 * thread adds elements. Elements draw in the order they were added, and a tap goes to the first of
 * them, in that same order, that takes it.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Elements drawn, tapped and removed together.
 */
public class OverlayGroup extends OverlayElement {
    /**
     * Each add copies the backing array, which suits few writes and frequent iteration.
     */
    private final List<OverlayElement> items = new CopyOnWriteArrayList<>();

    public void add(OverlayElement item) {
        items.add(item);
    }

    public int size() {
        return items.size();
    }

    public OverlayElement getItem(int index) {
        return items.get(index);
    }

    @Override
    public void draw(BitmapCache cache, MapProjection projection) {
        // Icon elements draw their icons before their own draw call.
        for (OverlayElement item : items) {
            if (item instanceof IconElement) {
                ((IconElement) item).drawIcons(cache, projection);
            }
            item.draw(cache, projection);
        }
    }

    @Override
    public boolean onTap(MapProjection projection, float x, float y) {
        for (OverlayElement item : items) {
            // The first element to take the tap ends the search, so the earliest added element
            // wins, although later elements draw above it.
            if (item.onTap(projection, x, y)) {
                return true;
            }
        }
        return false;
    }
}
