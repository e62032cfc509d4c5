// Stand-in for OneSignal's OSNotificationPayload: the served OneSignal 3.16.1 registers a device and
// receives pushes only through the OneSignal and Firebase servers, which no machine here reaches.
package com.onesignal;

import org.json.JSONObject;

/**
 * What a push carries, as OneSignal.receivePush was given it.
 */
public class OSNotificationPayload {

    public String title;
    public String body;
    public JSONObject additionalData;
}
