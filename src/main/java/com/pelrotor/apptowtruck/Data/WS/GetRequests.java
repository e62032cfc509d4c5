/*
 * Fetches the order list from the /orders endpoint and keeps the parsed reply in static fields for
 * screens to read. call stores the listener and clears the last error, then sendReq posts the
 * request; the position is attached only when it has moved. The HttpReq callback hands the reply
 * text to buildRspData, which replaces data, trans and the loading time, and then triggerEvents
 * posts onResponse to the main thread. All state is static, so a second call before a reply
 * arrives replaces the listener, and any later reply notifies that newer listener.
 */
package com.pelrotor.apptowtruck.Data.WS;

import a.HttpReq;
import a.HttpRsp;
import a.L;

import android.os.Handler;
import android.os.Looper;

import com.pelrotor.apptowtruck.Others.Settings;
import com.pelrotor.apptowtruck.Vars;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GetRequests {

	// ===================================
	private static final Object cancelObj = new Object();
	// ---------------------------------------------------------------------------------------------------------------------------------------
	public static void call(ResponseEventListener rspEvent) {
		// Only the error is reset here. buildRspData never clears it, so without this reset a
		// message from an earlier failed call would outlive a later success.
		_errorMessage = null;
		_rspEvent = rspEvent;
		sendReq();
	}
	// ---------------------------------------------------------------------------------------------------------------------------------------
	public static String getErrorMessage() {
		return _errorMessage;
	}
	// ---------------------------------------------------------------------------------------------------------------------------------------
	public static JSONArray getData() {
		// An empty array is substituted so callers can iterate without a null check, including
		// when the reply had no "data" array, since optJSONArray returns null for a missing key.
		// The substitute is kept until the next reply.
		if (_data == null) {
			_data = new JSONArray();
		}
		return _data;
	}
	// ---------------------------------------------------------------------------------------------------------------------------------------
	public static JSONObject getTrans() {
		// Same fallback as getData, for a reply without a "trans" object.
		if (_trans == null) {
			_trans = new JSONObject();
		}
		return _trans;
	}
	// ---------------------------------------------------------------------------------------------------------------------------------------
	public static long getDataLoadingTime() {
		// This is System.currentTimeMillis() taken when a successful reply was parsed, so a caller
		// can compare it with the current time to tell how old the list is.
		return _dataLoadingTime;
	}
	// ---------------------------------------------------------------------------------------------------------------------------------------
	// ===================================
	// private
	// ===================================
	private static ResponseEventListener _rspEvent = null;
	private static String _errorMessage = null;
	private static JSONArray _data = null;
	private static JSONObject _trans = null;
	private static long _dataLoadingTime = 0;
	/**
	 * Both start at 0, so the first request includes the position unless the user is at exactly
	 * 0,0.
	 */
	private static double _lastSentLat = 0;
	private static double _lastSentLng = 0;
	// ---------------------------------------------------------------------------------------------------------------------------------------
	private static void sendReq() {
		try {
			String url = Vars.webServicesUrl + "/orders";
			HashMap<String, String> p = new HashMap<>();
			// only send the position when it changed since the last request
			if (Double.compare(_lastSentLat, Vars.userLat) != 0 || Double.compare(_lastSentLng, Vars.userLng) != 0) {
				// Updated before the request goes out, so if this request fails the next one will
				// not resend the same position.
				_lastSentLat = Vars.userLat;
				_lastSentLng = Vars.userLng;
				p.put("latitude", String.valueOf(_lastSentLat));
				p.put("longitude", String.valueOf(_lastSentLng));
				// Persisted through Settings as latitude and longitude joined by a tab, e.g.
				// "44.4268\t26.1025".
				Settings.setLastLatLng(Vars.userLat+"\t"+Vars.userLng);
			}
			// When the position did not change, an empty map is posted.
			HttpReq.post(cancelObj, url, p, 0, new HttpRsp() {
				public void onRsp(String text) {
					buildRspData(text);
				}
			});
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	// ---------------------------------------------------------------------------------------------------------------------------------------
	private static void buildRspData(String jsonTxt) {
		// Results are cleared when the reply arrives, not when the call is sent, so the lists read
		// the last results meanwhile; a failed or unparsable reply leaves getData() as an empty
		// array and getDataLoadingTime() at 0.
		_data = null;
		_trans = null;
		_dataLoadingTime = 0;
		try {
			L.t("GetRequests");
			JSONObject j = new JSONObject(jsonTxt);
			String err = j.optString("message", null);
			// Any "message" key marks the reply as an error, and data, trans and loading time stay
			// cleared.
			if (err == null) {
				_data = j.optJSONArray("data");
				_trans = j.optJSONObject("trans");
				_dataLoadingTime = System.currentTimeMillis();
			}
			else {
				_errorMessage = err;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		// Placed after the try so the listener also hears about replies that failed to parse.
		triggerEvents();
	}
	// ---------------------------------------------------------------------------------------------------------------------------------------
	private static void triggerEvents() {
		// A handler bound to the main looper makes onResponse run on the UI thread, whatever
		// thread delivered the reply. _rspEvent is read when the Runnable runs, not when it is
		// posted.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				_rspEvent.onResponse();
			}
		});
	}

}
