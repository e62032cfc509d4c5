// Stand-in for Play services' LocationSettingsStatusCodes: the served play-services-location 17.0.0
// compiles but connects only to the Google Play services app, which no Robolectric device has.
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {

    /** The GPS provider is on. */
    public static final int SUCCESS = 0;
    /** The GPS provider is off; the user can turn it on (Status.startResolutionForResult). */
    public static final int RESOLUTION_REQUIRED = 6;
    /** The device has no GPS provider. */
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
