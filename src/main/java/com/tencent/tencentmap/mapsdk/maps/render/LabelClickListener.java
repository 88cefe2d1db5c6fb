/*
 * Callback type whose one method receives a label id and a name length, both ints.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

public interface LabelClickListener {
    void onLabelClick(int labelId, int nameLength);
}
