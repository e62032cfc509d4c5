/*
 * Asks the server to mark the truck as offline and reports any error text. call clears the
 * previous error and stores the listener, then sendReq posts an empty form to /offline.
 * buildRspData treats any "message" in the reply as the error, or uses Vars.serverNoResponse when
 * the reply cannot be parsed, and triggerEvents runs the listener on the main thread. A null error
 * after the callback means the switch succeeded.
 */
package com.pelrotor.apptowtruck.Data.WS;

import a.HttpReq;
import a.HttpRsp;
import a.L;

import android.os.Handler;
import android.os.Looper;

import com.pelrotor.apptowtruck.Vars;

import java.util.HashMap;

import org.json.JSONObject;

public final class SwitchToOfflineState {
    private static ResponseEventListener _rspEvent;
    /**
     * Null means success; it is reset on each call so an earlier error cannot leak into the next
     * result.
     */
    private static String _errorMessage = null;

    private static final Object cancelObj = new Object();

    public static void call(ResponseEventListener rspEvent) {
        _errorMessage = null;
        _rspEvent = rspEvent;

        sendReq();
    }

    public static String getErrorMessage() {
        return _errorMessage;
    }

    //--------------------------------

    private static void sendReq() {
        try {
            // Make URL
            String url = Vars.webServicesUrl + "/offline";

            // Make post data
            HashMap<String, String> p = new HashMap<String, String>();

            HttpReq.post(cancelObj, url, p, 0, new HttpRsp() {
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
        try {
            L.t("SwitchToOfflineState");
            L.t(jsonTxt);

            JSONObject j = new JSONObject(jsonTxt);
            // Any "message" key counts as failure, even an empty one: {"message":""} sets the
            // error to "", which is not null.
            String err = j.optString("message", null);
            if (err != null) {
                _errorMessage = err;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // no reply, or not JSON: the switch failed
            _errorMessage = Vars.serverNoResponse;
        }
        // Fires after success, a server message, or a parse failure alike.
        triggerEvents();
    }

    //--------------------------------

    private static void triggerEvents() {
        // Delivers the callback on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                _rspEvent.onResponse();
            }
        });
    }
}
