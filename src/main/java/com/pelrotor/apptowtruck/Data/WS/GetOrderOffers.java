/*
 * Fetches the offers made for one order and passes them to a listener on the main thread. call
 * clears the previous result, stores the order id and listener, and sends a GET. buildRspData then
 * keeps either the "data" array or the "message" text, and triggerEvents notifies the listener.
 * All state is static and shared between calls.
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

public final class GetOrderOffers {
private static final Object cancelObj = new Object();
private static int _orderId = 25;
private static ResponseEventListener _rspEvent = null;
private static String _errorMessage = null;
private static JSONArray _data = null;
	public static void call(int orderId, ResponseEventListener rspEvent) {
		_errorMessage = null;
		_orderId = orderId;
		_rspEvent = rspEvent;
		_data = null;
		sendReq();
	}
	
	public static String getErrorMessage() { return _errorMessage; }
	/**
	 * getData never returns null. When no array was received, it creates an empty JSONArray,
	 * stores it, and returns that same instance on every later call until the next call.
	 */
	public static JSONArray getData() { if( _data == null ) { _data = new JSONArray(); } return _data; }
	
	private static void sendReq() {
		try {
			// The numeric order id goes straight into the path; for example, 42 produces
			// "/order/42/offers".
			String url = Vars.webServicesUrl + "/order/" + _orderId + "/offers";
			HashMap<String, String> params = new HashMap<String, String>();
			HttpReq.get(cancelObj, url, params, 0, new HttpRsp() {
				@Override
				public void onRsp(String text) {
					buildRspData(text);
				}	
			});
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private static void buildRspData(String jsonTxt) {
		try {
			L.t("GetOrderOffers");
			L.t(jsonTxt);
			JSONObject json = new JSONObject(jsonTxt);
			String err = json.optString("message", null);
			// As in GetAutoServices, the presence of a "message" key is what marks an error reply.
			if( err == null ) {
				_data = json.optJSONArray("data");
			}else {
				_errorMessage = err;
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		triggerEvents();
	}
	
	private static void triggerEvents() {
	    Handler handler = new Handler(Looper.getMainLooper());
	    handler.post(new Runnable(){
	      @Override
	      public void run(){
	    	  _rspEvent.onResponse();
	      }
	    });
	}
}
