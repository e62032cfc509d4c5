// Stand-in for Google Maps' GoogleMap: the served play-services-maps (17.0.0 and later) is built on
// AndroidX and draws only through the Google Play services app, so the app gets its own small map.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map that draws nothing but keeps its state: markers, camera, type, padding, traffic and UI
 * settings. toString() tells all of it, which is how a test reads where a marker stands.
 */
public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    /** Tile size in dp at zoom 0; each zoom level doubles it. */
    private static final double TILE_DP = 256;
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    /** The SupportMapFragment's view, set once it exists; its size is used to fit bounds. */
    View view;

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(MIN_ZOOM).build();
    private int mapType = MAP_TYPE_NORMAL;
    private int padLeft, padTop, padRight, padBottom;
    private boolean traffic;

    GoogleMap() {
    }

    /**
     * Markers are not drawn, so no tap can reach one and the listener is never called.
     */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padLeft = left;
        padTop = top;
        padRight = right;
        padBottom = bottom;
    }

    public void setTrafficEnabled(boolean enabled) {
        traffic = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options);
        markers.add(m);
        return m;
    }

    /** Removes every marker; Marker objects the caller still holds no longer belong to the map. */
    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.position != null) {
            camera = update.position;
        } else {
            camera = fit(update.bounds, update.padding);
        }
    }

    /**
     * Centres on the bounds and, once the view has a size, takes the largest zoom at which the
     * bounds fit inside it less the padding (Web Mercator). Before that, the zoom stays.
     */
    private CameraPosition fit(LatLngBounds b, int padding) {
        LatLng center = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
                (b.southwest.longitude + b.northeast.longitude) / 2);
        float zoom = camera.zoom;
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            float density = view.getResources().getDisplayMetrics().density;
            double w = (view.getWidth() - padLeft - padRight - 2 * padding) / density;
            double h = (view.getHeight() - padTop - padBottom - 2 * padding) / density;
            double lngFrac = (b.northeast.longitude - b.southwest.longitude) / 360;
            double latFrac = (mercatorY(b.northeast.latitude) - mercatorY(b.southwest.latitude)) / (2 * Math.PI);
            double zw = lngFrac > 0 ? log2(w / TILE_DP / lngFrac) : MAX_ZOOM;
            double zh = latFrac > 0 ? log2(h / TILE_DP / latFrac) : MAX_ZOOM;
            zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zw, zh)));
        }
        return new CameraPosition.Builder().target(center).zoom(zoom).build();
    }

    private static double mercatorY(double lat) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }

    @Override
    public String toString() {
        return "GoogleMap{camera=" + camera + ", markers=" + markers + ", mapType=" + mapType
                + ", padding=(" + padLeft + "," + padTop + "," + padRight + "," + padBottom + ")"
                + ", traffic=" + traffic + ", uiSettings=" + uiSettings + "}";
    }
}
