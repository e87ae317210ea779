/*
 * Stands in for Google Play services' MarkerOptions (play-services-maps): the position of a marker
 * the stand-in GoogleMap shows.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
