/*
 * Posts to the rendezvous address of an order and tells one listener on the main thread once the
 * reply is handled. call clears _errorMessage and keeps the id and listener in static fields.
 * buildRspData copies any "message" from the reply into _errorMessage, and triggerEvents then
 * posts onResponse.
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

public final class ConfirmTowingCarArrival {

	private static ResponseEventListener _rspEvent = null;
	private static final Object cancelObj = new Object();
	private static int _orderId = 0;
	private static String _errorMessage = null;

	//============================================================================================
	public static void call(int orderId, ResponseEventListener rspEvent)
	{
		_errorMessage = null;
		_orderId = orderId;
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
			// For example, orderId 15 gives webServicesUrl + "/order/15/rendezvous", with no
			// parameters.
			String url = Vars.webServicesUrl + "/order/" + _orderId + "/rendezvous";
			HashMap<String, String> p = new HashMap<String, String>();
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
		try
		{
			L.t("ConfirmTowingCarArrival");
			L.t(jsonTxt);

			// A missing or non-JSON reply reaches the catch without setting _errorMessage, so the
			// listener sees null, the same as no error; CancelOrder and ConfirmRequest set
			// serverNoResponse in that case.
			JSONObject j = new JSONObject(jsonTxt);
			String err = j.optString("message", null);
			if (err != null){
				_errorMessage = err;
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
			// The listener from call must not be null, since it is dereferenced with no check.
			@Override public void run() { _rspEvent.onResponse(); }
		});
	}

	//============================================================================================
}
