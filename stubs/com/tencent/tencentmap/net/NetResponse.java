// Small replacement for the map SDK's network answer (not had here).
package com.tencent.tencentmap.net;

public class NetResponse {
    public final byte[] data;

    public NetResponse(byte[] data) {
        this.data = data;
    }
}
