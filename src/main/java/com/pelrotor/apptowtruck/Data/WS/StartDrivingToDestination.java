/*
 * Tells the server the truck has started driving to the destination of an order. call stores the
 * order id and listener and resets the code to Integer.MIN_VALUE, then sendReq posts an empty form
 * to /order/{id}/to-destination. buildRspData copies data.code into the code, and triggerEvents
 * runs the listener on the main thread. Only a JSON object under "data" changes the code.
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

public final class StartDrivingToDestination {
    private static String _orderId = "";
    private static ResponseEventListener _rspEvent;
    /**
     * Integer.MIN_VALUE means the reply gave no "data" object; it is reset on each call.
     */
    private static int _code = Integer.MIN_VALUE;

    private static final Object cancelObj = new Object();

    public static void call(String orderId, ResponseEventListener rspEvent) {
        _orderId = orderId;
        _rspEvent = rspEvent;
        _code = Integer.MIN_VALUE;

        sendReq();
    }

    public static int getCode() {
        return _code;
    }

    //--------------------------------

    private static void sendReq() {
        try {
            // Make URL
            String url = Vars.webServicesUrl + "/order/" + _orderId + "/to-destination";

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
            L.t("StartDrivingToDestination");
            L.t(jsonTxt);

            // optJSONObject returns null when "data" is missing or is not an object, such as an
            // array; the code then stays Integer.MIN_VALUE.
            JSONObject data = new JSONObject(jsonTxt).optJSONObject("data");
            if (data != null) {
                // An object without "code" yields 0; for example {"data":{"code":5}} yields 5.
                _code = data.optInt("code", 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Called after parsing whether it succeeded or not.
        triggerEvents();
    }

    //--------------------------------

    private static void triggerEvents() {
        // Runs the listener on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                _rspEvent.onResponse();
            }
        });
    }
}
