/*
 * Stands in for Google Play services' LocationServices (play-services-location), which needs Play
 * services on the device. The client it gives hands on to android.location.LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
