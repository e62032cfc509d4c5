// Stand-in for Google Maps' LatLng: the served play-services-maps (17.0.0 and later) is built on
// AndroidX and draws only through the Google Play services app, so the app gets its own small map.
package com.google.android.gms.maps.model;

/**
 * A point in degrees. The fields are public so the map's camera code (another package) and tests
 * can read them.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
