/*
 * Stands in for Google Play services' LocationRequest (play-services-location). Only the interval
 * is used: the stand-in client asks the GPS provider for every request, whatever its priority.
 */
package com.google.android.gms.location;

public class LocationRequest {

    private final long intervalMillis;

    private LocationRequest(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    public static class Builder {
        private final long intervalMillis;

        public Builder(int priority, long intervalMillis) {
            this.intervalMillis = intervalMillis;
        }

        // The GPS provider sends each fix as it comes, so there is nothing to wait for.
        public Builder setWaitForAccurateLocation(boolean waitForAccurateLocation) {
            return this;
        }

        public LocationRequest build() {
            return new LocationRequest(intervalMillis);
        }
    }
}
