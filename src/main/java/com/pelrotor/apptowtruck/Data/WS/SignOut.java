/*
 * Posts a logout request built from the stored user id, user key and language in Settings and the
 * device details from U. Unlike the other request classes, it takes no listener: call resets isOk
 * to false and errorMessage to null, sends the request, and buildRspData only passes the reply
 * text to L.t. Neither field is changed again after that, so the getters return the values set by
 * call.
 */
package com.pelrotor.apptowtruck.Data.WS;

import a.U;
import a.HttpReq;
import a.HttpRsp;
import a.L;

import com.pelrotor.apptowtruck.Others.Settings;
import com.pelrotor.apptowtruck.Vars;

import java.util.HashMap;

public final class SignOut {
    private static String errorMessage = null;
    private static boolean isOk = false;

    /**
     * Passed as the first argument of this class's HttpReq.post.
     */
    private static final Object cancelObj = new Object();

    public static void call() {
        isOk = false;
        errorMessage = null;

        sendReq();
    }

    public static String getErrorMessage() {
        return errorMessage;
    }

    public static boolean isOk() {
        return isOk;
    }

    //--------------------------------

    private static void sendReq() {
        try {
            // Make URL
            String url = Vars.webServicesUrl + "/api/ios/logout";

            // Make post data
            HashMap<String, String> params = new HashMap<String, String>();
            // Concatenating with an empty string turns the id into its text form.
            params.put("uid", Settings.getUserId() + "");
            params.put("ukey", Settings.getUserKey());
            params.put("lang", Settings.getLang());
            params.put("device_id", U.getDeviceId());
            params.put("device_info", U.getDeviceInfo());

            // The reply text is handed to buildRspData; no listener is notified.
            HttpReq.post(cancelObj, url, params, 0, new HttpRsp() {
                @Override
                public void onRsp(String text) {
                    buildRspData(text);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //--------------------------------

    private static void buildRspData(String jsonTxt) {
        // Nothing here parses the reply, so the result fields keep their reset values.
        try {
            L.t(jsonTxt);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
