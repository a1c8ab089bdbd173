// Stand-in for the Tencent location SDK (not served by any registry): interval (ms; 0 = answer once) and request level.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    long interval;
    int requestLevel; // kept as asked; the platform only gives coordinates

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
}
