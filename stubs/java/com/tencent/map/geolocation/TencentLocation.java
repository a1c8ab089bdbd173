// Stand-in for the Tencent location SDK (not served by any registry): a position fix, backed by android.location.Location.
package com.tencent.map.geolocation;

public interface TencentLocation {
    double getLatitude();

    double getLongitude();
}
