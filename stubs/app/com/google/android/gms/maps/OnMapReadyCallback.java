// Stand-in for Google Maps' OnMapReadyCallback: the served play-services-maps (17.0.0 and later) is
// built on AndroidX and draws only through the Google Play services app, so the app gets its own
// small map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap map);
}
