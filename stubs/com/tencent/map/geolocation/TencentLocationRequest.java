// Stand-in for the location SDK's request (a device service, not had here).
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    private long interval;
    private int requestLevel;
    private boolean allowCache;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }

    public TencentLocationRequest setAllowCache(boolean allowCache) {
        this.allowCache = allowCache;
        return this;
    }
}
