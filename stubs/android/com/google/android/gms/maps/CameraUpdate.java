/*
 * Stands in for Google Play services' CameraUpdate (play-services-maps): a camera move made by
 * CameraUpdateFactory. A null target or a NaN zoom leaves that part of the camera as it is.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
