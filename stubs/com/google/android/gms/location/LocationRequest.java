// Stand-in for Google Play services' LocationRequest (see FusedLocationProviderClient).
package com.google.android.gms.location;

public final class LocationRequest {
    final int priority;
    final long intervalMillis;

    LocationRequest(int priority, long intervalMillis) {
        this.priority = priority;
        this.intervalMillis = intervalMillis;
    }

    public static final class Builder {
        private final int priority;
        private final long intervalMillis;

        /**
         * Neither priority nor interval is checked here, unlike Play services, which rejects
         * invalid values.
         */
        public Builder(int priority, long intervalMillis) {
            this.priority = priority;
            this.intervalMillis = intervalMillis;
        }

        public LocationRequest build() {
            return new LocationRequest(priority, intervalMillis);
        }
    }
}
