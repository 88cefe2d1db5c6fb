// Small replacement for the map engine library's GL texture cache (not had here); the stand-in engine
// uploads no textures.
package com.tencent.map.lib.gl;

public class TextureCache {
}
