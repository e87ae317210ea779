/*
 * Stands in for Google Play services' OnMapReadyCallback (play-services-maps): called by the
 * stand-in SupportMapFragment.getMapAsync with its GoogleMap.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
