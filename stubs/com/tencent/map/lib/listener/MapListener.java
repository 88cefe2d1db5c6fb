// Small replacement for the map engine library's map listener (not had here).
package com.tencent.map.lib.listener;

public interface MapListener {
    void onTap();
}
