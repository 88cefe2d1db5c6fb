// Stand-in for the location SDK's fix (a device service, not had here): a position from Android's
// LocationManager with the address parts from Android's Geocoder.
package com.tencent.map.geolocation;

import android.location.Address;
import android.location.Location;

public class TencentLocation {
    public static final int ERROR_OK = 0;
    private final Location location;
    private final Address address;

    TencentLocation(Location location, Address address) {
        this.location = location;
        this.address = address;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public String getProvince() {
        return address == null ? "" : address.getAdminArea();
    }

    public String getCity() {
        return address == null ? "" : address.getLocality();
    }

    public String getDistrict() {
        return address == null ? "" : address.getSubLocality();
    }

    public String getAddress() {
        return address == null ? "" : address.getAddressLine(0);
    }
}
