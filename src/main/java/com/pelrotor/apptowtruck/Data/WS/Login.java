/*
 * Sends an email and password to /login and keeps the signed-in user's id, token, name, phone and
 * email-confirmation flag in static fields. call resets isLogged and the error, sendReq posts the
 * credentials, and buildRspData fills the fields only when status_code is 200. No listener is
 * notified, so callers read isLoggedIn and getErrorMessage once the reply has been handled.
 */
package com.pelrotor.apptowtruck.Data.WS;

import a.HttpReq;
import a.HttpRsp;
import a.L;

import com.pelrotor.apptowtruck.Vars;

import java.util.HashMap;

import org.json.JSONObject;

public final class Login {

	// ===================================
	private static final Object cancelObj = new Object();
	// ---------------------------------------------------------------------------------------------------------------------------------------
	public static void call(String userName, String password) {
		// Only isLogged and errorMessage are reset. userId, userKey, name and phone keep the
		// values from the last successful login until a new success overwrites them.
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
	public static String getUserFullName() {
		return userFullName;
	}
	// ---------------------------------------------------------------------------------------------------------------------------------------
	public static String getUserPhone() { return userPhone; }
	// ---------------------------------------------------------------------------------------------------------------------------------------
	public static boolean getUserIsEmailConfirmed() { return userIsEmailConfirmed; }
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
	/**
	 * Name and phone start as empty strings rather than null. A successful reply without a data
	 * object leaves them unchanged.
	 */
	private static String userFullName = "";
	private static String userPhone = "";
	private static boolean userIsEmailConfirmed = false;
	// ---------------------------------------------------------------------------------------------------------------------------------------
	private static void sendReq() {
		try {
			String url = Vars.webServicesUrl+"/login";
			HashMap<String, String> params = new HashMap<>();
			// The user name is sent under the email key.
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
		try {
			L.t("Login");
			JSONObject j = new JSONObject(jsonTxt);
			// A missing status_code becomes 0, which is not 200, so the reply counts as a failure.
			int code = j.optInt("status_code", 0);
			String msg = j.optString("message", null);
			if (code == 200) {
				// {"status_code":200, "message":..., "data":{"user_id":..., "name":..., "phone":...}, "uid":..., "token":...}
				userId = j.optInt("uid", 0);
				// The token is null if the reply lacks it, yet isLogged still becomes true.
				userKey = j.optString("token", null);
				final JSONObject data = j.optJSONObject("data");
				if (data != null) {
					userFullName = data.optString("name", "");
					userPhone = data.optString("phone", "");
					// The flag comes from the reply's top-level not_confirmed key. 0 or absent
					// gives true, and any other value, such as 1, gives false.
					userIsEmailConfirmed = (j.optInt("not_confirmed", 0) == 0 ? true : false);
				}
				isLogged = true;
			}
			else {
				// msg is null when the reply has no message.
				errorMessage = msg;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			// A reply that is not JSON reports the no-response text from Vars, and isLogged stays
			// false.
			errorMessage = Vars.serverNoResponse;
		}
	}

}
