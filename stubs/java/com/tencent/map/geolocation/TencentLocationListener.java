// Stand-in for the Tencent location SDK (not served by any registry): receives fixes (error 0 = ok) and provider status.
package com.tencent.map.geolocation;

public interface TencentLocationListener {
    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
