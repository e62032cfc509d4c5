/*
 * Asks the server to mark the truck as online by posting its current position to /position. call
 * clears the previous error and stores the listener, then sendReq sends the latitude and longitude
 * held in Vars along with empty address and locality fields. buildRspData takes any "message" in
 * the reply as the error, or uses Vars.serverNoResponse when the reply is not valid JSON, and
 * triggerEvents runs the listener on the main thread. Callers treat a null error as success, and
 * the value is only meaningful inside the listener, because the next call clears it.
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

public final class SwitchToOnlineState {
    private static ResponseEventListener _rspEvent;
    /**
     * Null means the switch succeeded; cleared on each call.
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
            String url = Vars.webServicesUrl + "/position";

            // Make post data
            HashMap<String, String> p = new HashMap<String, String>();
            // Position values are read from Vars at the moment the request is built.
            p.put("latitude", String.valueOf(Vars.userLat));
            p.put("longitude", String.valueOf(Vars.userLng));
            // Address and locality are always sent as empty strings.
            p.put("adresa", "");
            p.put("locality", "");

            L.th(p);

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
            L.t("SwitchToOnlineState");
            L.t(jsonTxt);

            JSONObject j = new JSONObject(jsonTxt);
            // A key that is present sets the error even when its text is empty; a reply without
            // "message", such as {"data":{}}, leaves it null.
            String err = j.optString("message", null);
            if (err != null) {
                _errorMessage = err;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // no reply, or not JSON: the switch failed
            _errorMessage = Vars.serverNoResponse;
        }
        // Runs whether or not parsing succeeded, so the listener always gets a callback once a
        // reply arrives.
        triggerEvents();
    }

    //--------------------------------

    private static void triggerEvents() {
        // Moves the callback onto the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                _rspEvent.onResponse();
            }
        });
    }
}
