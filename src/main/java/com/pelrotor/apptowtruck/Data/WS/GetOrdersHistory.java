/*
 * Fetches the user's order history and passes the "data" array and the "trans" object to a
 * listener on the main thread. call clears both fields and stores the listener, and sendReq issues
 * a GET. buildRspData copies the two parts of the reply without checking for an error key, and
 * triggerEvents notifies the listener.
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

public final class GetOrdersHistory {
private static final Object cancelObj = new Object();
private static ResponseEventListener _rspEvent = null;
private static JSONArray _data = null;
private static JSONObject _trans = null;
	public static void call(ResponseEventListener rspEvent) {
		_rspEvent = rspEvent;
		_data = null;
		_trans = null;
		sendReq();
	}
	
	/**
	 * This getter may return null, while getTrans below always supplies an object.
	 */
	public static JSONArray getData() { return _data; }
	
	/**
	 * When "trans" was missing or the parse failed, this stores an empty JSONObject, and later
	 * calls return that same object.
	 */
	public static JSONObject getTrans() { if( _trans == null ) { _trans = new JSONObject(); } return _trans; }
	
	private static void sendReq() {
		try {
			String url = Vars.webServicesUrl + "/orders";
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
			L.t("GetOrdersHistory");	
			JSONObject json = new JSONObject(jsonTxt);
			// Either field stays null when its key is absent or holds a different JSON type.
			_data = json.optJSONArray("data");
			_trans = json.optJSONObject("trans");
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
