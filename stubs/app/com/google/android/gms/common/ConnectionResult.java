// Stand-in for Play services' ConnectionResult: the served play-services-location 17.0.0 compiles
// but connects only to the Google Play services app, which no Robolectric device has.
package com.google.android.gms.common;

/**
 * The reason a connection failed. The stand-in GoogleApiClient cannot fail to connect, so none is
 * ever made; the type exists for OnConnectionFailedListener.
 */
public final class ConnectionResult {

    private ConnectionResult() {
    }
}
