// Stand-in for Google Maps' BitmapDescriptor: the served play-services-maps (17.0.0 and later) is
// built on AndroidX and draws only through the Google Play services app, so the app gets its own
// small map.
package com.google.android.gms.maps.model;

/**
 * A marker icon, kept as the drawable resource it comes from.
 */
public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public String toString() {
        return "resource 0x" + Integer.toHexString(resourceId);
    }
}
