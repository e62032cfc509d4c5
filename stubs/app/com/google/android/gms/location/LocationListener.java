// Stand-in for Play services' location LocationListener: the served play-services-location 17.0.0
// compiles but connects only to the Google Play services app, which no Robolectric device has.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
