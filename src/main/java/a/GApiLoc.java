/*
 * Keeps one shared fused-location session for MainActivity. init() builds and connects a Play
 * services client, and once it connects onClientConnected() checks the device location settings
 * against a high-accuracy request. When the check passes, updates are subscribed. The last known
 * location and each later fix are posted on the main thread to the GApiLocUpdateListener held in
 * updateListener, whenever one is set. When the settings need changing, the system dialog is
 * started on the stored activity. disconnect() and connect() pause and resume the subscription,
 * and destroy() drops the client so a later init() can build a new one.
 */
package a;

import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.pelrotor.apptowtruck.MainActivity;
import com.pelrotor.apptowtruck.R;

public class GApiLoc {

    /**
     * Request code handed to startResolutionForResult; the activity receives it in
     * onActivityResult when the settings dialog closes.
     */
    public static final int REQUEST_CHECK_SETTINGS = 530;

    /**
     * Created eagerly when the class loads; with the private constructor this is the only
     * instance, so all callers share the client and listener state below.
     */
    private static GApiLoc ourInstance = new GApiLoc();

    public static GApiLoc getInstance() {
        return ourInstance;
    }

    private final boolean isTrcEnabled = false;
    /**
     * Activity that hosts the settings-resolution dialog in setRequestCheckSettings.
     */
    private MainActivity act;
    private GoogleApiClient client;
    /**
     * Kept so that removeLocationUpdates is given the same instance that was registered.
     */
    private LocationListener locationListener;
    private GApiLocUpdateListener updateListener;
    /**
     * Wall-clock time of the most recent setUpdateListener call, read by unsetUpdateListener.
     */
    private long updateListenerTime = 0;

    private GApiLoc() {
    }


    /**
     * Only the first call takes effect. Later calls, even with another activity, return early and
     * keep the first activity, until destroy(); init() after destroy() builds a new client.
     */
    public void init(MainActivity act) {
        logTrace("init");
        if (this.act != null) {
            logTrace("init: init was done before");
            return;
        }
        this.act = act;
        try {
            // connect() is asynchronous: the settings check and the update subscription start only
            // from onConnected, not from this method.
            this.client = new GoogleApiClient.Builder(act)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(@Nullable Bundle bundle) {
                            onClientConnected();
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        }
                    })
                    .addApi(LocationServices.API)
                    .build();

            this.client.connect();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Repeats the settings check and, on success, the update subscription, taking the same path as
     * a fresh connection.
     */
    public void onPermissionGranted() {
        logTrace("onPermissionGranted");
        onClientConnected();
    }


    public void onPermissionRejected() {
        logTrace("onPermissionRejected");
        U.showErrAlert(R.string.location_required_msg);
    }


    /**
     * Reconnecting fires onConnected again, which reruns onClientConnected and so subscribes to
     * updates anew after a disconnect().
     */
    public void connect() {
        logTrace("connect = " + this.client);
        if (this.client != null) {
            this.client.connect();
        }
    }


    public void disconnect() {
        logTrace("disconnect = " + this.client);
        if (this.client != null) {
            // Updates are removed while the client is still connected, because the fused API needs
            // a connected client to unregister; a client that is not connected is left untouched.
            if (this.client.isConnected()) {
                removeLocationUpdatesListeners();
                this.client.disconnect();
            }
        }
    }


    /**
     * Only drops the references to the client and the activity; an open connection is not closed
     * here. Afterwards connect() and updateWithLastLocation() do nothing until the next init().
     */
    public void destroy() {
        logTrace("destroy = " + this.client);
        if (this.client != null) {
            this.client = null;
        }
        this.act = null;
    }


    // --------------------------------------------------------


    public void setUpdateListener(GApiLocUpdateListener listener) {
        logTrace("setUpdateListener");
        this.updateListener = listener;
        this.updateListenerTime = System.currentTimeMillis();
        // Hands over the last known location at once, if the client exists and one is known,
        // instead of waiting for the next fix.
        updateWithLastLocation();
    }


    public void unsetUpdateListener() {
        logTrace("unsetUpdateListener");
        // a listener set within the last 2 seconds is kept
        long elapsed = System.currentTimeMillis() - this.updateListenerTime;
        // Example: a listener set at 10000 ms and unset at 11500 ms gives elapsed 1500, so it
        // stays; unset at 12500 ms gives 2500 and clears it. No listener is passed in, so whatever
        // listener is current gets cleared.
        if (elapsed > 2000) {
            logTrace("unsetUpdateListener  updateListener = null;");
            updateListener = null;
        }
    }


    // --------------------------------------------------------


    private void logTrace(String text) {
    }


    /**
     * Reached from onConnected and from onPermissionGranted; an exception while building or
     * sending the check is printed and the flow stops there.
     */
    private void onClientConnected() {
        try {
            logTrace("onClientConnected");

            final LocationRequest req = new LocationRequest();
            // Asks for a fix every 10 s, delivered no faster than every 5 s, at high accuracy; the
            // same request object is later used for the subscription.
            req.setInterval(10000);
            req.setFastestInterval(5000);
            req.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            // Asks the settings check to offer the change dialog whenever a change is needed.
            builder.setAlwaysShow(true);
            builder.addLocationRequest(req);

            final PendingResult<LocationSettingsResult> result = //
                    LocationServices.SettingsApi.checkLocationSettings(this.client, builder.build());
            // The check result arrives asynchronously; status codes other than the three handled
            // below cause no action.
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    if (result == null) {
                        return;
                    }
                    final Status status = result.getStatus();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            // req is captured from the enclosing method, so the subscription uses
                            // exactly the request whose settings were checked.
                            addLocationUpdatesListeners(req); 
                            break;
                            
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Only starts the dialog that lets the user turn location on; nothing
                            // is subscribed until onClientConnected runs again.
                            setRequestCheckSettings(status); 
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            logTrace("GApiLoc LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE");
                            // The settings cannot be fixed through a dialog, so only the message
                            // is shown and no updates are requested.
                            U.showErrAlert(R.string.location_required_msg);
                            break;
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void setRequestCheckSettings(Status status) {
        try {
            // The dialog's outcome reaches act's onActivityResult under REQUEST_CHECK_SETTINGS; if
            // the dialog cannot be started, the error is only printed.
            status.startResolutionForResult(act, REQUEST_CHECK_SETTINGS);

        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }


    private void addLocationUpdatesListeners(LocationRequest req) {
        logTrace("addLocationUpdatesListeners " + req);
        // The last known fix goes out before subscribing, so a listener gets a location before the
        // first update arrives.
        if (this.updateListener != null) {
            updateWithLastLocation();
        }

        try {
            // Each call makes a new listener and overwrites the field, so a later removal targets
            // the most recently registered listener.
            this.locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    logTrace("LocationListener.onLocationChanged " + location.toString());
                    updateLocation(location);
                }
            };
            LocationServices.FusedLocationApi
                    .requestLocationUpdates(this.client, req, this.locationListener);

        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
    }


    private void removeLocationUpdatesListeners() {
        try {
            if (this.client != null && this.locationListener != null) {
                LocationServices.FusedLocationApi
                        .removeLocationUpdates(this.client, this.locationListener);
            }

        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Reads the cached fix without waiting; getLastLocation may return null, which updateLocation
     * drops.
     */
    private void updateWithLastLocation() {
        logTrace("updateWithLastLocation ");
        if (this.client == null) {
            logTrace("updateWithLastLocation client == null");
            return;
        }
        try {
            Location l = LocationServices.FusedLocationApi.getLastLocation(this.client);
            logTrace("updateWithLastLocation l = " + l);
            updateLocation(l);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Null locations and a missing listener end here without any call; otherwise delivery is
     * posted to the main looper, so onUpdate runs on the UI thread whichever thread produced the
     * fix.
     */
    private void updateLocation(final Location location) {
        logTrace("updateLocation");
        if (location == null) {
            logTrace("updateLocation location == null");
            return;
        }
        if (this.updateListener == null) {
            logTrace("updateLocation updateListener == null");
            return;
        }

        try {
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new Runnable() {
                @Override
                public void run() {
                    // The listener may have been unset since this was posted.
                    if (updateListener != null) updateListener.onUpdate(location);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
