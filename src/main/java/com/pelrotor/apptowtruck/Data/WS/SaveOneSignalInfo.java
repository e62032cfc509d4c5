/*
 * Registers the device for notifications by posting a caller-built parameter map to
 * /notifications/register/device, then reports through a listener. call stores the map and
 * listener and resets the result flag, and sendReq posts the map unchanged. buildRspData reads
 * data.code from the reply, and triggerEvents then posts onResponse to the main thread, where
 * isRspOk gives the outcome.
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

public final class SaveOneSignalInfo {

	// ===================================
	private static final Object cancelObj = new Object();
	// ---------------------------------------------------------------------------------------------------------------------------------------
	public static void call(HashMap<String, String> params, ResponseEventListener rspEvent) {
		// The caller's map is posted as given; this class adds no parameters.
		_params = params;
		_rspEvent = rspEvent;
		// Reset before sending, so a reply that lacks data or is not JSON reads as failure.
		_isOk = false;
		sendReq();
	}
	// ---------------------------------------------------------------------------------------------------------------------------------------
	public static boolean isRspOk() {
		return _isOk;
	}
	// ---------------------------------------------------------------------------------------------------------------------------------------
	// ===================================
	// private
	// ===================================
	private static HashMap<String, String> _params;
	private static boolean _isOk = false;
	private static ResponseEventListener _rspEvent;
	// ---------------------------------------------------------------------------------------------------------------------------------------
	private static void sendReq() {
		try {
			String url = Vars.webServicesUrl+"/notifications/register/device";
			HttpReq.post(cancelObj, url, _params, 0, new HttpRsp() {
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
			L.t("SaveOneSignalInfo");
			L.t(jsonTxt);
			JSONObject data = new JSONObject(jsonTxt).optJSONObject("data");
			if (data != null) {
				// Any positive code counts as success. For example, 1 gives true, while 0, a
				// negative code or a missing code gives false.
				_isOk = (data.optInt("code", 0) > 0);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		// Placed after the try so the listener is called on failures too.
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
