// Stand-in for Google Maps' CameraUpdate: the served play-services-maps (17.0.0 and later) is built
// on AndroidX and draws only through the Google Play services app, so the app gets its own small map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move: either to a given position, or to fit bounds within padding (GoogleMap works
 * out the zoom from its view's size).
 */
public final class CameraUpdate {

    final CameraPosition position;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }
}
