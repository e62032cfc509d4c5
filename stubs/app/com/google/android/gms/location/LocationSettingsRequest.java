// Stand-in for Play services' LocationSettingsRequest: the served play-services-location 17.0.0
// compiles but connects only to the Google Play services app, which no Robolectric device has.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

/**
 * The location requests whose settings SettingsApi checks.
 */
public final class LocationSettingsRequest {

    final List<LocationRequest> requests;

    private LocationSettingsRequest(List<LocationRequest> requests) {
        this.requests = requests;
    }

    public static final class Builder {
        private final List<LocationRequest> requests = new ArrayList<>();

        /** There is no settings dialog here, so this changes nothing. */
        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public Builder addLocationRequest(LocationRequest request) {
            requests.add(request);
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(new ArrayList<>(requests));
        }
    }
}
