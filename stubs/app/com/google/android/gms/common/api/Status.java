// Stand-in for Play services' Status: the served play-services-location 17.0.0 compiles but
// connects only to the Google Play services app, which no Robolectric device has.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

/**
 * A status code (see LocationSettingsStatusCodes).
 */
public final class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Without Play services there is no settings dialog, so this opens the system location
     * settings; the activity gets requestCode back in onActivityResult.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }
}
