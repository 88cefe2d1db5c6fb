// Small replacement for the map engine library's extension type (not had here).
package com.tencent.map.lib;

public interface MapExtension {
}
