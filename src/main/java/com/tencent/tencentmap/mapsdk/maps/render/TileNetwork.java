package com.tencent.tencentmap.mapsdk.maps.render;

import com.tencent.tencentmap.net.NetManager;
import com.tencent.tencentmap.net.NetResponse;

/**
 * Downloads map tiles and data, through the library's server setting.
 */
public class TileNetwork {
    private static final TileNetwork INSTANCE = new TileNetwork();

    public static TileNetwork getInstance() {
        return INSTANCE;
    }

    /** The bytes at the URL, null unless the server answers 200. */
    public byte[] download(String url) throws Exception {
        NetResponse response = NetManager.getInstance().doGet(ConfigNames.processUrl(url), "androidsdk");
        return response == null ? null : response.data;
    }
}
