// Small replacement for the map engine library's hit-test answer (not had here).
package com.tencent.map.lib.mapstructure;

public class TappedElement {
    public int type;
    public String name;
    public int pixelX;
    public int pixelY;
    public int param2;
    public int nameLen;
}
