// Stand-in for Play services' LocationRequest: the served play-services-location 17.0.0 compiles
// but connects only to the Google Play services app, which no Robolectric device has.
package com.google.android.gms.location;

/**
 * How often and how precisely to get fixes. The stand-in always uses the GPS provider, at the
 * interval asked for.
 */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;
    long fastestInterval;
    int priority;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
