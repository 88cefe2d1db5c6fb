// Stand-in for the location SDK's request (a device service, not had here): the stand-in answers
// with the last known fix every interval (10 s unless set), so the level and cache settings change
// nothing.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    private long interval = 10000;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        return this;
    }

    public TencentLocationRequest setAllowCache(boolean allowCache) {
        return this;
    }
}
