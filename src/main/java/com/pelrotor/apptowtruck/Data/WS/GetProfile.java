/*
 * Loads the signed-in user's profile into static fields and notifies a listener on the main
 * thread. call resets only userIsFound, and sendReq issues a GET. buildRspData fills the name,
 * phone, email and confirmation flag only when the reply has status_code 200 and a "data" object.
 * triggerEvents then fires the listener in every case, so callers check getUserIsFound before
 * trusting the other getters.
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

public final class GetProfile {
private static final Object cancelObj = new Object();
private static ResponseEventListener _rspEvent = null;
private static boolean userIsFound = false;
private static String userFullName = "";
private static String userEmail = "";
private static String userPhone = "";
private static boolean userIsEmailConfirmed = false;
	public static void call(ResponseEventListener rspEvent) {
		_rspEvent = rspEvent;
		// The other profile fields are not cleared, so after a failed reply they still hold values
		// from an earlier successful call.
		userIsFound = false;
		sendReq();
	}
	
	public static boolean getUserIsFound() { return userIsFound; }
	public static String getUserFullName() { return userFullName; }
	public static String getUserEmail() { return userEmail; }
	public static String getUserPhone() { return userPhone; }
	public static boolean getUserIsEmailConfirmed() { return userIsEmailConfirmed; }
	
	private static void sendReq() {
		try {
			String url = Vars.webServicesUrl + "/profile";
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
			L.t("GetProfile");
			L.t(jsonTxt);
			JSONObject json = new JSONObject(jsonTxt);
			int statusCode = json.optInt("status_code", 0);
			// Any other status_code, including a missing one (which reads as 0), leaves
			// userIsFound false.
			if( statusCode == 200 ) {
				JSONObject data = json.optJSONObject("data");
				if( data != null ) {
					userIsFound = true;
					userFullName = data.optString("name", "");
					userPhone = data.optString("phone", "");
					userEmail = data.optString("email", "");
					// The flag is read from the outer response object, not from "data". A value of
					// 0 or a missing key marks the email as confirmed, while 1 marks it as not
					// confirmed.
					int notConfirmedCode = json.optInt("not_confirmed", 0);
					userIsEmailConfirmed = notConfirmedCode != 0 ? false : true;
					// The server may send the literal text "null" for empty fields
					if( userFullName.equalsIgnoreCase("null") ) { userFullName = ""; }
					if( userPhone.equalsIgnoreCase("null") ) { userPhone = ""; }
					if( userEmail.equalsIgnoreCase("null") ) { userEmail = ""; }
				}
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
