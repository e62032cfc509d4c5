// Stand-in for Google Maps' Marker: the served play-services-maps (17.0.0 and later) is built on
// AndroidX and draws only through the Google Play services app, so the app gets its own small map.
package com.google.android.gms.maps.model;

/**
 * A marker on a GoogleMap. The map holds it until clear(); toString() tells its state, which is
 * how GoogleMap.toString() lists the markers.
 */
public final class Marker {

    private LatLng position;
    private float rotation;
    private final BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private final float zIndex;
    private final boolean flat;

    /** Public only because GoogleMap, in another package, makes markers. */
    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.rotation = options.rotation;
        this.icon = options.icon;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
        this.zIndex = options.zIndex;
        this.flat = options.flat;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    @Override
    public String toString() {
        return "Marker{icon=" + icon + ", position=" + position + ", rotation=" + rotation
                + ", anchor=(" + anchorU + "," + anchorV + "), zIndex=" + zIndex + ", flat=" + flat + "}";
    }
}
