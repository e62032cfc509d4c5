/*
 * Posts an email address and the app language to /api/notify-launch and records whether the server
 * accepted it. call resets isOk and the error before sending, and buildRspData sets one or the
 * other from the reply's code. No listener is notified, so callers learn the outcome only by
 * reading isOk and getErrorMessage after the reply has been handled.
 */
package com.pelrotor.apptowtruck.Data.WS;

import a.HttpReq;
import a.HttpRsp;
import a.L;

import com.pelrotor.apptowtruck.Others.Settings;
import com.pelrotor.apptowtruck.Vars;

import java.util.HashMap;

import org.json.JSONObject;

public final class Invite {

	// ===================================
	private static final Object cancelObj = new Object();
	// ---------------------------------------------------------------------------------------------------------------------------------------
	public static void call(String email) {
		// Reset first so that a result from an earlier call is not read as this call's result.
		isOk = false;
		errorMessage = null;
		_email = email;
		sendReq();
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
	private static String _email = null;
	private static String errorMessage = null;
	private static boolean isOk = false;
	// ---------------------------------------------------------------------------------------------------------------------------------------
	private static void sendReq() {
		try {
			String url = Vars.webServicesUrl+"/api/notify-launch";
			HashMap<String, String> params = new HashMap<>();
			params.put("email", _email);
			params.put("lang", Settings.getLang());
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
			JSONObject j = new JSONObject(jsonTxt);
			// code defaults to 0, so a JSON reply with no code key counts as success. Any non-zero
			// code, e.g. 1, is a failure that carries the message.
			int code = j.optInt("code", 0);
			String msg = j.optString("message", null);
			if (code == 0) {
				isOk = true;
			}
			else {
				// msg is null when the reply has no message, so a failure can leave
				// getErrorMessage null while isOk stays false.
				errorMessage = msg;
			}
		}
		catch (Exception ex) {
			// For a reply that is not JSON, isOk stays false and the error stays null.
			ex.printStackTrace();
		}
	}

}
