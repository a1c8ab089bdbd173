// Stand-in for the Tencent location SDK (not served by any registry): hands on to the platform's LocationManager.
// A request answers at once with the newest last known fix (GPS or network), then every interval; platform updates keep
// the fix fresh. Error 404 when no fix exists yet (the first platform fix is then delivered when it comes).
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class TencentLocationManager {
    private static TencentLocationManager instance;
    private final Context app;
    private final LocationManager lm;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, Session> sessions = new HashMap<>();

    private TencentLocationManager(Context context) {
        app = context.getApplicationContext();
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        // one per application (a new application, as in each test, gets a new one)
        if (instance == null || instance.app != context.getApplicationContext()) instance = new TencentLocationManager(context);
        return instance;
    }

    /** Returns 0 when the request is accepted, 1 when the device has no location service. */
    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        if (lm == null) return 1;
        removeUpdates(listener);
        Session s = new Session(listener, request.interval);
        sessions.put(listener, s);
        for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                lm.requestLocationUpdates(p, Math.max(request.interval, 1000), 0, s, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // provider missing or permission not granted: the last known fix (if any) still answers
            }
        }
        s.run();
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        Session s = sessions.remove(listener);
        if (s == null) return;
        handler.removeCallbacks(s);
        lm.removeUpdates(s);
    }

    private Location lastKnown() {
        Location best = null;
        for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location l = lm.getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider
            }
        }
        return best;
    }

    private class Session implements Runnable, LocationListener {
        final TencentLocationListener listener;
        final long interval;
        Location fix;
        boolean answered; // a fix has been delivered

        Session(TencentLocationListener listener, long interval) {
            this.listener = listener;
            this.interval = interval;
        }

        // timer tick: deliver the freshest fix, then schedule the next tick
        @Override
        public void run() {
            Location known = lastKnown();
            if (known != null && (fix == null || known.getTime() >= fix.getTime())) fix = known;
            deliver();
            if (interval > 0 && sessions.get(listener) == this) handler.postDelayed(this, interval);
        }

        void deliver() {
            if (fix == null) {
                listener.onLocationChanged(null, 404, "no location");
                return;
            }
            answered = true;
            final double lat = fix.getLatitude(), lng = fix.getLongitude();
            listener.onLocationChanged(new TencentLocation() {
                @Override
                public double getLatitude() {
                    return lat;
                }

                @Override
                public double getLongitude() {
                    return lng;
                }
            }, 0, "ok");
        }

        @Override
        public void onLocationChanged(Location location) {
            fix = location;
            if (!answered && sessions.get(listener) == this) deliver(); // first fix after an empty answer
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            listener.onStatusUpdate(provider, status, "status");
        }

        @Override
        public void onProviderEnabled(String provider) {
            listener.onStatusUpdate(provider, 1, "enabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            listener.onStatusUpdate(provider, 0, "disabled");
        }
    }
}
