// Stand-in for Google Maps' MarkerOptions: the served play-services-maps (17.0.0 and later) is
// built on AndroidX and draws only through the Google Play services app, so the app gets its own
// small map.
package com.google.android.gms.maps.model;

/**
 * What a new marker looks like; GoogleMap.addMarker turns it into a Marker.
 */
public final class MarkerOptions {

    LatLng position;
    BitmapDescriptor icon;
    float rotation;
    float anchorU = 0.5f;
    float anchorV = 1f;
    float zIndex;
    boolean flat;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        this.flat = flat;
        return this;
    }
}
