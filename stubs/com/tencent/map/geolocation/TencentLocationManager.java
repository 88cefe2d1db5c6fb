// Stand-in for the location SDK's manager (a device service, not had here): answers a request with
// the device's last known position from Android's LocationManager and its address from Android's
// Geocoder, on the main thread, then again each request interval until removeUpdates.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TencentLocationManager {
    public static final int ERROR_NO_FIX = 1;
    /** The update each listener is getting; main thread only. */
    private static final Map<TencentLocationListener, Runnable> updates = new HashMap<>();
    private final Context context;

    private TencentLocationManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static TencentLocationManager getInstance(Context context) {
        // Builds a new manager on each call, unlike the SDK's getInstance, which gives one shared
        // instance; the listener updates stay shared anyway, as that map is static.
        return new TencentLocationManager(context);
    }

    public int requestLocationUpdates(final TencentLocationRequest request, final TencentLocationListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        Runnable update = new Runnable() {
            @Override
            public void run() {
                if (updates.get(listener) != this) {
                    return;
                }
                Location location = lastKnownLocation();
                if (location == null) {
                    listener.onLocationChanged(null, ERROR_NO_FIX, "定位失败,请检查位置权限和定位服务");
                } else {
                    listener.onLocationChanged(new TencentLocation(location, addressOf(location)), TencentLocation.ERROR_OK, "OK");
                }
                handler.postDelayed(this, request.getInterval());
            }
        };
        updates.put(listener, update);
        handler.post(update);
        // Always 0, which the SDK returns for an accepted request; this stub never returns the
        // SDK's nonzero codes for a failed setup or key check.
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        updates.remove(listener);
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (SecurityException e) {
            // No location permission: no fix.
        }
        return null;
    }

    private Address addressOf(Location location) {
        try {
            List<Address> list = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return list == null || list.isEmpty() ? null : list.get(0);
        } catch (Exception e) {
            return null;
        }
    }
}
