/*
 * Callback type with one method, onClick, which takes no arguments.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

public interface ElementClickListener {
    void onClick();
}
