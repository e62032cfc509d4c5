/*
 * Fetches the current status of one offer within one order and reports it to a listener on the
 * main thread. call stores the ids and listener, and resets both status codes to
 * Integer.MIN_VALUE. sendReq builds the order/offer URL and issues a GET. buildRspData copies
 * offer_status and order_status from "data", and triggerEvents notifies the listener. Callers that
 * poll can treat Integer.MIN_VALUE as "no status received".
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

public final class GetClientResponse {
private static final Object cancelObj = new Object();
private static ResponseEventListener _rspEvent = null;
/**
 * Integer.MIN_VALUE marks a status that was not read; it is also the fallback when a key is
 * missing from the reply.
 */
private static int _offerStatusCode = Integer.MIN_VALUE;
private static int _orderStatusCode = Integer.MIN_VALUE;
private static String _orderId = "";
private static String _offerId = "";
	public static void call(String orderId, String offerId, ResponseEventListener rspEvent) {
		_rspEvent = rspEvent;
		_offerStatusCode = Integer.MIN_VALUE;
		_orderStatusCode = Integer.MIN_VALUE;
		_orderId = orderId;
		_offerId = offerId;
		sendReq();
	}
	
	public static int getOfferStatusCode() { return _offerStatusCode; }
	public static int getOrderStatusCode() { return _orderStatusCode; }
	
	private static int _callCount = 0;
	// Test stub: reports offer status 4 after more than three polls
	private static void fakeSendReq() {
		_callCount++;
		if( _callCount > 3 ) {
			_offerStatusCode = 4;
		}
		triggerEvents();
	}
	
	private static void sendReq() {
		try {
			// Both ids go into the path exactly as passed, and the request carries no query
			// parameters.
			String url = Vars.webServicesUrl + "/orders/" + _orderId + "/offer/" + _offerId;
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
			L.t("GetClientResponse");
			L.t(jsonTxt);
			JSONObject json = new JSONObject(jsonTxt);
			// getJSONObject throws when "data" is missing or is not an object. That exception is
			// caught below, so both codes keep Integer.MIN_VALUE while the listener still fires.
			JSONObject data = json.getJSONObject("data");
			if( data != null ) {
				_offerStatusCode = data.optInt("offer_status", Integer.MIN_VALUE);
				_orderStatusCode = data.optInt("order_status", Integer.MIN_VALUE);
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
