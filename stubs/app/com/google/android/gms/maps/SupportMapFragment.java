// Stand-in for Google Maps' SupportMapFragment: the served play-services-maps starts at 17.0.0,
// whose SupportMapFragment is an AndroidX fragment that the app's android.support.v4 casts can't
// take, and it draws only through the Google Play services app.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows a plain light area in place of map tiles and hands out its one GoogleMap.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout v = new FrameLayout(inflater.getContext());
        v.setBackgroundColor(0xFFE8E4D8);
        map.view = v;
        return v;
    }

    /**
     * The callback runs on the main thread after the current message, as the callers expect a
     * map that arrives later.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
