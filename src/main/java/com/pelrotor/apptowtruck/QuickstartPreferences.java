/*
 * Two string key constants, for registration complete and for the token sent to the server.
 */
package com.pelrotor.apptowtruck;

public class QuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

}
