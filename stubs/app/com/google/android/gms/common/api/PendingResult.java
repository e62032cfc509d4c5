// Stand-in for Play services' PendingResult: the served play-services-location 17.0.0 compiles but
// connects only to the Google Play services app, which no Robolectric device has.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * A result already worked out, handed to the callback on the main thread after the current
 * message, as the asynchronous original does.
 */
public final class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
