package com.pelrotor.apptowtruck.Data.WS;

import a.HttpReq;
import a.HttpRsp;
import a.L;

import android.os.Handler;
import android.os.Looper;

import com.pelrotor.apptowtruck.Vars;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Posts to the offer address of an order for one request, with extra crane, extra winch and tow
 * truck values, and tells one listener once the reply is handled. call resets _errorMessage, keeps
 * every argument in static fields, and posts the request. buildRspData sets the error from the
 * reply, and triggerEvents posts onResponse to the main thread. After that, getErrorMessage
 * returns null when no error was found.
 */
public final class ConfirmRequest {

	private static ResponseEventListener _rspEvent = null;
	private static final Object cancelObj = new Object();
	private static String _reqId = null;
	private static String _orderId = null;
	private static String _extraCrane = null;
	private static String _extraWinch = null;
	private static String _towTruckId = null;
	private static String _errorMessage = null;

	//============================================================================================	
	public static void call(String orderId, String reqId, String extraCrane, String extraWinch, String towTruckId, ResponseEventListener rspEvent)
		{
		// State is static, so overlapping calls share it: the first reply would fire the later
		// listener and be judged against the later error field.
		_errorMessage = null;
		_orderId = orderId;
		_reqId = reqId;
		_extraCrane = extraCrane;
		_extraWinch = extraWinch;
		_towTruckId = towTruckId;
		_rspEvent = rspEvent;
		sendReq();
	}

	public static String getErrorMessage(){
		return _errorMessage;
	}

	//============================================================================================	
	private static void sendReq()
	{
		try
		{
			// For example, orderId "7" and reqId "abc" give webServicesUrl +
			// "/orders/7/offer/abc"; this path uses "orders", while the cancel, arrival and
			// complete calls use "order".
			String url = Vars.webServicesUrl + "/orders/" + _orderId + "/offer/" + _reqId;
			HashMap<String, String> p = new HashMap<String, String>();
			// The three strings are posted under these keys; a null argument still enters the map,
			// since HashMap accepts null values.
			p.put("extra_crane", _extraCrane);
			p.put("extra_winch", _extraWinch);
			p.put("tow_truck", _towTruckId);
			// An exception while building or posting is only printed, and the listener is then
			// never called.
			HttpReq.post(cancelObj, url, p, 0, new HttpRsp(){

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
		// Any "message" key counts as an error, and so does a reply that is missing or not JSON.
		// The listener fires either way.
		try
		{
			L.t("ConfirmRequest");
			L.t(jsonTxt);

			JSONObject j = new JSONObject(jsonTxt);
			String err = j.optString("message", null);
			if (err != null){
				_errorMessage = err;
			}
		}catch(Exception ex)	{ex.printStackTrace(); _errorMessage = Vars.serverNoResponse;}
		triggerEvents();
	}
	
	//============================================================================================	
	private static void triggerEvents()
	{
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() 
		{
			// The listener given to call must not be null; it is dereferenced here without a
			// check.
			@Override public void run() { _rspEvent.onResponse(); }
		});
	}
	
	//============================================================================================	
}
