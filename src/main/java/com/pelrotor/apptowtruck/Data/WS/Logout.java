/*
 * Tells /logout to remove this Android device's notification registration, sending the player and
 * registration ids stored in Settings. call stores the listener and clears the error, and sendReq
 * posts the request. buildRspData records any message as the error, then triggerEvents posts
 * onResponse to the main thread. A null getErrorMessage after onResponse means the reply had no
 * message key.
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

import org.json.JSONObject;

public final class Logout {

	// ===================================
	private static final Object cancelObj = new Object();
	// ---------------------------------------------------------------------------------------------------------------------------------------
	public static void call(ResponseEventListener rspEvent) {
		// Reset before sending so the listener reads only this reply's outcome.
		_errorMessage = null;
		_rspEvent = rspEvent;
		sendReq();
	}
	// ---------------------------------------------------------------------------------------------------------------------------------------
	public static String getErrorMessage() {
		return _errorMessage;
	}
	// ---------------------------------------------------------------------------------------------------------------------------------------
	// ===================================
	// private
	// ===================================
	private static ResponseEventListener _rspEvent;
	private static String _errorMessage = null;
	// ---------------------------------------------------------------------------------------------------------------------------------------
	private static void sendReq() {
		try {
			String url = Vars.webServicesUrl+"/logout";
			HashMap<String, String> p = new HashMap<>();
			// The two fixed values plus the two ids read from Settings form the whole request
			// body.
			p.put("action", "remove");
			p.put("type", "android");
			p.put("player_id", Settings.getServerNotifPlayerId());
			p.put("registration_id", Settings.getServerNotifRegistrationId());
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
		try {
			L.t("Logout");
			L.t(jsonTxt);
			JSONObject j = new JSONObject(jsonTxt);
			String err = j.optString("message", null);
			// Only the presence of message decides the outcome; no status code is checked.
			if (err != null) {
				_errorMessage = err;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			_errorMessage = Vars.serverNoResponse;
		}
		// Fires even when the reply fails to parse, with the no-response message as the error.
		triggerEvents();
	}
	// ---------------------------------------------------------------------------------------------------------------------------------------
	private static void triggerEvents() {
		// Posts to the main looper, so onResponse runs on the UI thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				_rspEvent.onResponse();
			}
		});
	}

}
