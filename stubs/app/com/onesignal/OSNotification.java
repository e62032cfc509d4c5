// Stand-in for OneSignal's OSNotification: the served OneSignal 3.16.1 registers a device and
// receives pushes only through the OneSignal and Firebase servers, which no machine here reaches.
package com.onesignal;

public class OSNotification {

    public OSNotificationPayload payload;
}
