/*
 * Looks up auto services near a latitude and longitude through the web service and reports the
 * outcome to one listener on the main thread. call clears the previous result and stores the
 * coordinates and listener in static fields. sendReq then issues the GET, buildRspData fills
 * either _data or _errorMessage, and triggerEvents notifies the listener. All state is static, so
 * a second call before the first reply replaces the listener, and getData and getErrorMessage
 * should be read inside onResponse.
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

public final class GetAutoServices {
private static final Object cancelObj = new Object();
private static double _lat = 0;
private static double _lng = 0;
private static ResponseEventListener _rspEvent = null;
private static String _errorMessage = null;
private static JSONArray _data = null;
	public static void call(double lat, double lng, ResponseEventListener rspEvent) {
		_errorMessage = null;
		_lat = lat;
		_lng = lng;
		_rspEvent = rspEvent;
		_data = null;
		sendReq();
	}
	
	public static String getErrorMessage() { return _errorMessage; }
	public static JSONArray getData() { return _data; }
	
	private static void sendReq() {
		try {
			String url = Vars.webServicesUrl + "/order/services";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("latitude", String.valueOf(_lat));
			params.put("longitude", String.valueOf(_lng));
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
			L.t("GetAutoServices");
			L.t(jsonTxt);
			JSONObject json = new JSONObject(jsonTxt);
			String err = json.optString("message", null);
			// A reply with no "message" key counts as success. When the reply cannot be parsed at
			// all, both results stay null and the listener still fires.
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
