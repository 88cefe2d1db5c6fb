// Small replacement for the map engine library's native callback types (not had here).
package com.tencent.map.lib.gl;

import android.graphics.Bitmap;

public class JNICallback {
    /** Draws a tile itself; the request holds the tile's x, y and zoom. */
    public interface TileBitmapProvider {
        Bitmap getTileBitmap(byte[] request);
    }

    /** Answers a tile from its cache, or writes the tile's URL into the request. */
    public interface TileBitmapCallback {
        Bitmap getTileBitmap(byte[] request);
    }

    /** Receives a downloaded tile: its request header and the image bytes. */
    public interface TileLoadedCallback {
        void onTileLoaded(byte[] header, byte[] data);
    }
}
