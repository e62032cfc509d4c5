// Stand-in for Play services' ResultCallback: the served play-services-location 17.0.0 compiles but
// connects only to the Google Play services app, which no Robolectric device has.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {

    void onResult(R result);
}
