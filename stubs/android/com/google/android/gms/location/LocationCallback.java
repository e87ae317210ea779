/*
 * Stands in for Google Play services' LocationCallback (play-services-location): the stand-in
 * FusedLocationProviderClient calls onLocationResult with each GPS fix.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult locationResult) {
    }
}
