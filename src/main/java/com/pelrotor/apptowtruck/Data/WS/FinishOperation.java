/*
 * Posts to the complete address of an order and passes the code from the reply to one listener on
 * the main thread. call resets _code to Integer.MIN_VALUE. buildRspData then fills it from
 * data.code, and triggerEvents posts onResponse, where getCode is read.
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

public final class FinishOperation {

	private static ResponseEventListener _rspEvent = null;
	private static final Object cancelObj = new Object();
	private static String _orderId = "";
	/**
	 * Integer.MIN_VALUE means no "data" object was read, either because the reply was not JSON or
	 * because it had no such object.
	 */
	private static int _code = Integer.MIN_VALUE;

	//============================================================================================	
	public static void call(String orderId, ResponseEventListener rspEvent)
	{
		_orderId = orderId;
		_rspEvent = rspEvent;
		_code = Integer.MIN_VALUE;
		sendReq();
	}

	//contains a code
	public static int getCode(){
		return _code;
	}

	//============================================================================================	
	private static void sendReq()
	{
		try
		{
			// For example, orderId "9" gives webServicesUrl + "/order/9/complete"; the map stays
			// empty.
			String url = Vars.webServicesUrl + "/order/" + _orderId + "/complete";
			HashMap<String, String> p = new HashMap<String, String>();
			
			L.t(url);
			L.th(p);
			HttpReq.post(cancelObj, url, p, 0, new HttpRsp(){
				@Override public void onRsp(String json) {buildRspData(json);}
			 });
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	//============================================================================================	
	private static void buildRspData(String jsonTxt)
	{
		try
		{
			L.t("FinishOperation");
			L.t(jsonTxt);

			JSONObject j = new JSONObject(jsonTxt);
			JSONObject dat = j.optJSONObject("data");
			if(dat != null){
				// A "data" object without "code" gives 0, so {"data":{}} yields 0 while a non-JSON
				// reply yields Integer.MIN_VALUE.
				_code = dat.optInt("code", 0);
			}
		}catch(Exception ex)	{ex.printStackTrace();}	
		triggerEvents();
	}
	
	//============================================================================================	
	private static void triggerEvents()
	{
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() 
		{
			// The listener passed to call must be non-null, since it is dereferenced here with no
			// check.
			@Override public void run() { _rspEvent.onResponse(); }
		});
	}
	
	//============================================================================================	
}
