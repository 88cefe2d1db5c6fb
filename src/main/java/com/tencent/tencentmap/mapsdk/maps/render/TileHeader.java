/*
 * Decodes a tile address from a byte array holding three 4-byte integers: column at offset 0, row
 * at offset 4, zoom at offset 8.
 */
package com.tencent.tencentmap.mapsdk.maps.render;

import java.util.Arrays;

public class TileHeader {
    private int tileX, tileY;
    private int zoom;
    private byte[] buffer;

    public TileHeader() {
        buffer = new byte[4];
    }

    public int getTileX() {
        return tileX;
    }

    public int getTileY() {
        return tileY;
    }

    public int getZoom() {
        return zoom;
    }

    /**
     * info must hold at least 12 bytes, or arraycopy throws IndexOutOfBoundsException; each value
     * is copied into the shared four-byte buffer and converted by ByteUtil.toInt.
     */
    public void parse(byte[] info) {
        // fill
        Arrays.fill(buffer, (byte) 0);

        int pos = 0;
        // parse tile x
        System.arraycopy(info, pos, buffer, 0, 4);
        tileX = ByteUtil.toInt(buffer);
        pos += 4;

        // parse tile y
        System.arraycopy(info, pos, buffer, 0, 4);
        tileY = ByteUtil.toInt(buffer);
        pos += 4;

        // parse tile zoom
        System.arraycopy(info, pos, buffer, 0, 4);
        zoom = ByteUtil.toInt(buffer);
    }
}
