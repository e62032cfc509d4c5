// Stand-in for Google Maps' BitmapDescriptorFactory: the served play-services-maps (17.0.0 and
// later) is built on AndroidX and draws only through the Google Play services app, so the app gets
// its own small map.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
