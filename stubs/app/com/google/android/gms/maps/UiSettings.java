// Stand-in for Google Maps' UiSettings: the served play-services-maps (17.0.0 and later) is built on
// AndroidX and draws only through the Google Play services app, so the app gets its own small map.
package com.google.android.gms.maps;

/**
 * Keeps the settings as set. The stand-in map view takes no gestures and shows no controls, so
 * nothing else reads them; toString() tells them.
 */
public final class UiSettings {

    private boolean zoomGestures = true;
    private boolean rotateGestures = true;
    private boolean scrollGestures = true;
    private boolean tiltGestures = true;
    private boolean zoomControls = false;
    private boolean mapToolbar = true;

    UiSettings() {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
        rotateGestures = enabled;
        scrollGestures = enabled;
        tiltGestures = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    @Override
    public String toString() {
        return "UiSettings{zoomGestures=" + zoomGestures + ", rotateGestures=" + rotateGestures
                + ", scrollGestures=" + scrollGestures + ", tiltGestures=" + tiltGestures
                + ", zoomControls=" + zoomControls + ", mapToolbar=" + mapToolbar + "}";
    }
}
