// Stand-in for Play services' LocationServices: the served play-services-location 17.0.0 compiles
// but connects only to the Google Play services app, which no Robolectric device has.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final SettingsApi SettingsApi = new SettingsApi();

    private LocationServices() {
    }
}
