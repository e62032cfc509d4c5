/*
 * Tells the server the truck has started driving to the client of an order. call stores the order
 * id and listener and resets the code to Integer.MIN_VALUE, then sendReq posts an empty form to
 * /order/{id}/to-client. buildRspData reads the reply's "data" member into the code, and
 * triggerEvents then runs the listener on the main thread. A code still at Integer.MIN_VALUE means
 * the reply had no usable "data" or could not be parsed.
 */
package com.pelrotor.apptowtruck.Data.WS;

import a.HttpReq;
import a.HttpRsp;
import a.L;

import android.os.Handler;
import android.os.Looper;

import com.pelrotor.apptowtruck.Vars;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StartDrivingToClient {
    private static String _orderId = "";
    private static ResponseEventListener _rspEvent;
    /**
     * Integer.MIN_VALUE marks "no result" and is kept apart from 0, which a valid reply can
     * produce.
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
            String url = Vars.webServicesUrl + "/order/" + _orderId + "/to-client";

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
            L.t("StartDrivingToClient");
            L.t(jsonTxt);

            JSONObject j = new JSONObject(jsonTxt);
            JSONObject data = j.optJSONObject("data");
            // "data" may be an object or an array. An array, for example "data":[], counts as
            // success and sets the code to 0; if it is neither, the code stays Integer.MIN_VALUE.
            if (data == null) {
                JSONArray arr = j.optJSONArray("data");
                if (arr != null) {
                    _code = 0;
                }
            } else {
                // {"data":{"code":3}} gives 3, and an object without "code" gives 0.
                _code = data.optInt("code", 0);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Outside the try, so the listener fires even when parsing fails.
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
