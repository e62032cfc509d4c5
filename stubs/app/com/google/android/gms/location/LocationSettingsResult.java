// Stand-in for Play services' LocationSettingsResult: the served play-services-location 17.0.0
// compiles but connects only to the Google Play services app, which no Robolectric device has.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

public final class LocationSettingsResult {

    private final Status status;

    LocationSettingsResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
