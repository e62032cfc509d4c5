// Stand-in for Play services' Api: the served play-services-location 17.0.0 compiles but connects
// only to the Google Play services app, which no Robolectric device has.
package com.google.android.gms.common.api;

/**
 * Names an API a GoogleApiClient is built with (here only LocationServices.API). It carries
 * nothing: the stand-in client needs nothing set up per API.
 */
public final class Api {
}
