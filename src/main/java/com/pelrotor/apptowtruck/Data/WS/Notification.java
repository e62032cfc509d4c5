/*
 * Holds the state for a device-notification on/off request. call resets isOk and the error and
 * stores the requested flag. sendReq assembles the parameters posted to /api/android/notification
 * from Settings, Vars and device details, and the reply text is handed to buildRspData.
 */
package com.pelrotor.apptowtruck.Data.WS;

import a.HttpReq;
import a.HttpRsp;
import a.L;
import a.U;

import com.pelrotor.apptowtruck.Others.Settings;
import com.pelrotor.apptowtruck.Vars;

import java.util.HashMap;

public final class Notification {

	// ===================================
	private static final Object cancelObj = new Object();
	// ---------------------------------------------------------------------------------------------------------------------------------------
	public static void call(boolean isOn) {
		isOk = false;
		errorMessage = null;
		// The flag is read by sendReq when it builds the active parameter.
		_isOn = isOn;
	}
	// ---------------------------------------------------------------------------------------------------------------------------------------
	public static String getErrorMessage() {
		return errorMessage;
	}
	// ---------------------------------------------------------------------------------------------------------------------------------------
	public static boolean isOk() {
		return isOk;
	}
	// ---------------------------------------------------------------------------------------------------------------------------------------
	// ===================================
	// private
	// ===================================
	private static boolean _isOn = false;
	private static String errorMessage = null;
	private static boolean isOk = false;
	// ---------------------------------------------------------------------------------------------------------------------------------------
	private static void sendReq() {
		try {
			String url = Vars.webServicesUrl+"/api/android/notification";
			HashMap<String, String> params = new HashMap<>();
			// Appending an empty string turns the int user id into text, e.g. 17 becomes "17".
			params.put("uid", Settings.getUserId()+"");
			params.put("ukey", Settings.getUserKey());
			params.put("device_id", U.getDeviceId());
			// Without a push token the literal ERR_NO_TOKEN is sent, so this key never holds null.
			params.put("registration_id", Vars.GCMToken == null ? "ERR_NO_TOKEN" : Vars.GCMToken);
			// The boolean goes out as "1" or "0".
			params.put("active", _isOn ? "1" : "0");
			params.put("lang", Settings.getLang());
			params.put("device_info", U.getDeviceInfo());
			// the user key is left out of the log
			HashMap<String, String> logParams = new HashMap<>(params);
			logParams.remove("ukey");
			L.t(logParams.toString());
			HttpReq.post(cancelObj, url, params, 0, new HttpRsp() {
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
			L.t(jsonTxt);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
