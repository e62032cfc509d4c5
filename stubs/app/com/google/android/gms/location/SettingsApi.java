// Stand-in for Play services' SettingsApi: the served play-services-location 17.0.0 compiles but
// connects only to the Google Play services app, which no Robolectric device has.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Checks the device's GPS provider, which the stand-in FusedLocationProviderApi uses.
 */
public final class SettingsApi {

    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        int code;
        if (request.requests.isEmpty() || lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            code = LocationSettingsStatusCodes.SUCCESS;
        } else if (lm.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            code = LocationSettingsStatusCodes.RESOLUTION_REQUIRED;
        } else {
            code = LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE;
        }
        return new PendingResult<>(new LocationSettingsResult(new Status(code)));
    }
}
