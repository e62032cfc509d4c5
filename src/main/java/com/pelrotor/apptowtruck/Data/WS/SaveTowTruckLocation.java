/*
 * Sends the truck's current position for one order and returns the server's status code. call
 * stores the order id and listener and resets the code to 0, then sendReq posts the latitude,
 * longitude and bearing held in Vars to /order/{id}/position. The reply goes to buildRspData,
 * which reads data.status into the code before triggerEvents runs the listener on the main thread.
 * A code of 0 after the reply means the server gave no status or the reply could not be parsed.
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

public final class SaveTowTruckLocation {
    /**
     * Inserted as-is into the URL path by sendReq.
     */
    private static String _orderId = "";
    private static ResponseEventListener _rspEvent;
    /**
     * Reset to 0 on each call; 0 doubles as the value for a missing status.
     */
    private static int _code = 0;

    private static final Object cancelObj = new Object();

    public static void call(String orderId, ResponseEventListener rspEvent) {
        _orderId = orderId;
        _rspEvent = rspEvent;
        _code = 0;

        sendReq();
    }

    public static int getCode() {
        return _code;
    }

    //--------------------------------

    private static void sendReq() {
        try {
            // Make URL
            String url = Vars.webServicesUrl + "/order/" + _orderId + "/position";

            // Make post data
            HashMap<String, String> p = new HashMap<String, String>();
            p.put("latitude", String.valueOf(Vars.userLat));
            p.put("longitude", String.valueOf(Vars.userLng));
            p.put("bearing", String.valueOf(Vars.userBearing));
            // The address is always sent as an empty string.
            p.put("adresa", "");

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
            L.t("SaveTowTruckLocation");
            L.t(jsonTxt);

            JSONObject data = new JSONObject(jsonTxt).optJSONObject("data");
            // Without a "data" object the code keeps the 0 set by call.
            if (data != null) {
                _code = data.optInt("status", 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs after both success and a parse failure, so the listener always learns that a reply
        // arrived.
        triggerEvents();
    }

    //--------------------------------

    private static void triggerEvents() {
        // Switches to the main thread so the listener can touch the UI.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                _rspEvent.onResponse();
            }
        });
    }
}
