// Stand-in for the OneSignal SDK: the served OneSignal 3.16.1 registers a device and receives pushes
// only through the OneSignal and Firebase servers, which no machine here reaches.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Keeps the received handler init() was given. The ids are made once per install and kept in the
 * app's SharedPreferences. Pushes come in through receivePush, the one way in for a try or a test.
 * Nothing is ever shown in the status bar.
 */
public final class OneSignal {

    private static final String PREFS = "onesignal_standin";

    private static Context context;
    private static NotificationReceivedHandler receivedHandler;
    private static IdsAvailableHandler pendingIdsHandler;

    private OneSignal() {
    }

    public enum OSInFocusDisplayOption {
        None
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private NotificationReceivedHandler receivedHandler;

        private Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        /** Nothing is ever displayed here, whatever the option. */
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        /** No subscription is kept here, so there is nothing to unsubscribe. */
        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            return this;
        }

        public void init() {
            OneSignal.context = context;
            OneSignal.receivedHandler = receivedHandler;
            if (pendingIdsHandler != null) {
                IdsAvailableHandler h = pendingIdsHandler;
                pendingIdsHandler = null;
                idsAvailable(h);
            }
        }
    }

    /**
     * Answers on the main thread after the current message. Before init() the handler waits for
     * it.
     */
    public static void idsAvailable(final IdsAvailableHandler handler) {
        if (context == null) {
            pendingIdsHandler = handler;
            return;
        }
        final String playerId = id("player_id");
        final String registrationId = id("registration_id");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.idsAvailable(playerId, registrationId);
            }
        });
    }

    private static String id(String key) {
        SharedPreferences p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = p.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            p.edit().putString(key, id).commit();
        }
        return id;
    }

    /**
     * Hands in a push as the push service would: builds the OSNotification and calls the received
     * handler on the calling thread. Dropped if init() has not set a handler.
     */
    public static void receivePush(String title, String body, JSONObject additionalData) {
        if (receivedHandler == null) {
            return;
        }
        OSNotification n = new OSNotification();
        n.payload = new OSNotificationPayload();
        n.payload.title = title;
        n.payload.body = body;
        n.payload.additionalData = additionalData;
        receivedHandler.notificationReceived(n);
    }
}
