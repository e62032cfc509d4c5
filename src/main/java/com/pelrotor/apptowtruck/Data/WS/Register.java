/*
 * Creates an account by posting an email and password to /signup and keeps the returned user id
 * and token in static fields. call resets isLogged and the error before sending. buildRspData sets
 * isLogged and the credentials only when status_code is 0; otherwise the reply's message becomes
 * the error. No listener is notified, so callers read isLoggedIn and getErrorMessage after the
 * reply has been handled.
 */
package com.pelrotor.apptowtruck.Data.WS;

import a.HttpReq;
import a.HttpRsp;
import a.L;

import com.pelrotor.apptowtruck.Vars;

import java.util.HashMap;

import org.json.JSONObject;

public final class Register {

	// ===================================
	private static final Object cancelObj = new Object();
	// ---------------------------------------------------------------------------------------------------------------------------------------
	public static void call(String userName, String password) {
		// userId and userKey are not reset, so after a failed signup they still hold any earlier
		// successful values.
		isLogged = false;
		errorMessage = null;
		_userName = userName;
		_password = password;
		sendReq();
	}
	// ---------------------------------------------------------------------------------------------------------------------------------------
	public static boolean isLoggedIn() {
		return isLogged;
	}
	// ---------------------------------------------------------------------------------------------------------------------------------------
	public static int getUserId() {
		return userId;
	}
	// ---------------------------------------------------------------------------------------------------------------------------------------
	public static String getUserKey() {
		return userKey;
	}
	// ---------------------------------------------------------------------------------------------------------------------------------------
	public static String getErrorMessage() {
		return errorMessage;
	}
	// ---------------------------------------------------------------------------------------------------------------------------------------
	// ===================================
	// private
	// ===================================
	private static String _userName = null;
	private static String _password = null;
	private static String errorMessage = null;
	private static boolean isLogged = false;
	private static int userId = 0;
	private static String userKey = null;

	private static String sessionId = null;
	private static final JSONObject reqJson = new JSONObject();
	// ---------------------------------------------------------------------------------------------------------------------------------------
	private static void sendReq() {
		try {
			String url = Vars.webServicesUrl+"/signup";
			HashMap<String, String> params = new HashMap<>();
			// The user name goes out under the email key, as in Login.
			params.put("email", _userName);
			params.put("password", _password);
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
		// A reply that is missing or not JSON leaves isLogged false, with the no-response message.
		try {
			L.t("Register");
			// {"status_code":0, "message":..., "uid":..., "token":...}
			JSONObject j = new JSONObject(jsonTxt);
			int code = j.optInt("status_code", -1);
			String msg = j.optString("message", null);
			// Unlike Login, success here is status_code 0. A reply without status_code is a
			// failure.
			if (code == 0) {
				userId = j.optInt("uid", 0);
				// The token is null when the reply lacks it, although isLogged still becomes true.
				userKey = j.optString("token", null);
				isLogged = true;
			}
			else {
				// May be null if the reply carried no message.
				errorMessage = msg;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			// This is the same no-response text that Login reports.
			errorMessage = Vars.serverNoResponse;
		}
	}

}
