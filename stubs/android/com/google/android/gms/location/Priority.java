/*
 * Stands in for Google Play services' Priority (play-services-location): the priority constant a
 * LocationRequest.Builder is given (the stand-in client ignores it).
 */
package com.google.android.gms.location;

public final class Priority {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private Priority() {
    }
}
