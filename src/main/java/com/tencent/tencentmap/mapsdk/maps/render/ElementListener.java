/*
 * Callbacks for a general change and for single elements added or removed.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

public interface ElementListener {
	void onChanged();
    void onAdded(MapElement element);
	void onRemoved(MapElement element);
}
