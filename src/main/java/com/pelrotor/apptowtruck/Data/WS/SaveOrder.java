/*
 * Sends a new tow order to the web service and reports the outcome through static state. call
 * stores the order and listener and clears the previous result, then sendReq turns the order into
 * form fields and posts them to /order. The HTTP callback hands the reply text to buildRspData,
 * which sets either the order id or the error message, and triggerEvents then runs the listener on
 * the main thread. All state is static and call clears it, so a result can be read with getOrderId
 * or getErrorMessage only until the next call starts.
 */
package com.pelrotor.apptowtruck.Data.WS;

import a.HttpReq;
import a.HttpRsp;
import a.S;
import a.L;

import android.os.Handler;
import android.os.Looper;

import com.pelrotor.apptowtruck.Data.Dto.OrderDto;
import com.pelrotor.apptowtruck.Vars;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public final class SaveOrder {
    /**
     * Set by call and read by sendReq; holds the order of the latest call only.
     */
    private static OrderDto _order;
    private static ResponseEventListener _rspEvent;
    private static String _errorMessage;
    private static int _orderId;

    /**
     * Passed as the first argument of every HttpReq.post made by this class, so all its requests
     * share this one instance.
     */
    private static final Object cancelObj = new Object();

    public static void call(OrderDto order, ResponseEventListener rspEvent) {
        _order = order;
        _rspEvent = rspEvent;
        // Clearing both results means a reply that carries neither an id nor a message leaves the
        // caller with a null error and order id 0.
        _errorMessage = null;
        _orderId = 0;

        sendReq();
    }

    public static String getErrorMessage() {
        return _errorMessage;
    }

    public static int getOrderId() {
        return _orderId;
    }

    //--------------------------------

    private static void sendReq() {
        try {
            // Make URL
            String url = Vars.webServicesUrl + "/order";

            // Make post data
            int siz = _order.carPictures.size();
            // Copies the picture entries into a new list, which is passed to S.join with ";" for
            // the poze_masina field.
            ArrayList<String> pictures = new ArrayList<>(siz);
            for (int i = 0; i < siz; i++) {
                pictures.add(_order.carPictures.get(i));
            }

            HashMap<String, String> p = new HashMap<String, String>();

            p.put("tip_problema", String.valueOf(_order.problemType));
            // Only problem types 2 and 3 add two extra answer fields each; any other type sends
            // just the common fields.
            if(_order.problemType==2) {
                p.put("has_blocked_weels", String.valueOf(_order.pt2q1));
                p.put("on_road", String.valueOf(_order.pt2q2));
            } else if(_order.problemType==3) {
                p.put("has_spare_weel", String.valueOf(_order.pt3q1));
                p.put("one_flat_tire", String.valueOf(_order.pt3q2));
            }
            p.put("serie_card", _order.cardSerie);
            p.put("numar_inmatriculare", _order.carNo);
            p.put("marca", _order.carMaker);
            p.put("model", _order.carModel);
            p.put("an_fabricatie", _order.carYear);
            p.put("tip_auto", _order.carTypeCode);
            p.put("poze_masina", S.join(pictures, ";"));
            p.put("mesaj_sofer", _order.towMessage);
            p.put("masina_lat", String.valueOf(_order.carLat));
            p.put("masina_long", String.valueOf(_order.carLng));
            // String.valueOf on a null object yields the text "null", so an unset address is sent
            // as that word rather than being left out.
            p.put("masina_adresa", String.valueOf(_order.carAddress));
            p.put("destinatie_service_id", String.valueOf(_order.destAutoServiceId));
            p.put("destinatie_lat", String.valueOf(_order.destLat));
            p.put("destinatie_long", String.valueOf(_order.destLng));
            p.put("destinatie_adresa", String.valueOf(_order.destAddress));
            p.put("tries", String.valueOf(_order.tries));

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
            L.t("SaveOrder");
            L.t(jsonTxt);

            JSONObject j = new JSONObject(jsonTxt);
            // Any reply with a "message" key is treated as an error, whatever its text; for
            // example {"data":{"id":42}} gives order id 42, while {"message":"x"} sets the error
            // and leaves the id at 0.
            String err = j.optString("message", null);
            if (err == null) {
                // If "data" is absent, optJSONObject returns null and optInt throws; the catch
                // below handles it, so the id stays 0 and the listener still fires.
                _orderId = j.optJSONObject("data").optInt("id", 0);
            } else {
                _errorMessage = err;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Outside the try, so the listener is called even when the reply cannot be parsed.
        triggerEvents();
    }

    //--------------------------------

    private static void triggerEvents() {
        // Posting to the main looper runs the listener on the UI thread, whatever thread delivered
        // the reply.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                _rspEvent.onResponse();
            }
        });
    }
}
