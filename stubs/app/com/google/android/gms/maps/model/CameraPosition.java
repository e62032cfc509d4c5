// Stand-in for Google Maps' CameraPosition: the served play-services-maps (17.0.0 and later) is
// built on AndroidX and draws only through the Google Play services app, so the app gets its own
// small map.
package com.google.android.gms.maps.model;

/**
 * Where the camera looks and how close. The fields are public so the map (another package) and
 * tests can read them.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }

    public static final class Builder {
        private LatLng target = new LatLng(0, 0);
        private float zoom;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom);
        }
    }
}
