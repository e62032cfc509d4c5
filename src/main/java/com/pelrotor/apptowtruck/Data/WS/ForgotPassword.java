/*
 * Posts a user's email to the forgot_password address and keeps the outcome in static fields that
 * the getters read. There is no listener: buildRspData runs when HttpReq hands over the reply, and
 * until then the getters show the state that call left. status_code 0 sets userId, userKey and
 * isLogged; any other status copies the reply's message into errorMessage.
 */
package com.pelrotor.apptowtruck.Data.WS;

import a.HttpReq;
import a.HttpRsp;
import a.L;

import com.pelrotor.apptowtruck.Vars;

import java.util.HashMap;

import org.json.JSONObject;

public final class ForgotPassword 
{
	private static final Object cancelObj = new Object();
	private static final JSONObject reqJson = new JSONObject();
	private static String _userName = null;
	private static boolean isLogged = false;
	private static int userId = 0;
	private static String userKey = null;
	private static String sessionId = null;
	private static String errorMessage = null;

	//============================================================================================
	//args: user name
	public static void call(String user)
	{
		// Only isLogged and errorMessage are reset; userId and userKey keep the values from an
		// earlier successful reply.
		isLogged = false;
		errorMessage = null;
		_userName = user;
		sendReq();
	}
	
	//============================================================================================	
	public static boolean isLoggedIn()
	{
		return isLogged;
	}
	
	//============================================================================================	
	public static int getUserId()
	{
		return userId;
	}
	
	//============================================================================================	
	public static String getUserKey()
	{
		return userKey;
	}

	//============================================================================================	
	public static String getErrorMessage()
	{
		return errorMessage;
	}	
	
	//============================================================================================	
	private static void sendReq()
	{
		try
		{
			String url = Vars.webServicesUrl + "/forgot_password";
			HashMap<String, String> params = new HashMap<String, String>();
			// The name passed to call is sent under the "email" key.
			params.put("email", _userName);
			HttpReq.post(cancelObj, url, params, 0, new HttpRsp(){

				@Override
				public void onRsp(String json) {
					buildRspData(json);
				}
			 });
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	//============================================================================================	
	private static void buildRspData(String jsonTxt)
	{
		try
		{
			L.t("ForgotPassword");
			JSONObject j = new JSONObject(jsonTxt);
			
			// A missing status_code counts as an error.
			int status = j.optInt("status_code", -1); //0 - success; otherwise there is an error
			// On a failing status with no "message", errorMessage stays null, so isLoggedIn can be
			// false while the error is also null.
			String message = j.optString("message", null);
			
			if(status == 0)
			{
				// getJSONObject throws when "data" is absent. The catch then leaves isLogged false,
				// with the no-response message.
				JSONObject d = j.getJSONObject("data");
				// For example, {"status_code":0,"data":{"uid":5,"ukey":"k"}} gives userId 5,
				// userKey "k" and isLoggedIn true; a missing uid gives 0 and a missing ukey gives
				// null.
				userId = d.optInt("uid", 0);
				userKey = d.optString("ukey", null);
				isLogged = true;
			}
			else
			{
				errorMessage = message;
			}
		}catch(Exception ex)	{ex.printStackTrace(); errorMessage = Vars.serverNoResponse;}	
	}

	//============================================================================================	
}
