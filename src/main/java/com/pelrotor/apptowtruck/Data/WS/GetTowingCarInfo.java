/*
 * Asks the web service for the tow driver's position on one order and keeps the latest fix and
 * order status in static fields. call resets the location and status, and sendReq issues a GET
 * whose path carries the order id. buildRspData fills a GPSLocDto from the first element of the
 * reply's "data" array, and then triggerEvents posts onResponse to the main thread. Between call
 * and reply, getLocation returns null and getOrderStatus returns 0.
 */
package com.pelrotor.apptowtruck.Data.WS;

import a.HttpReq;
import a.HttpRsp;
import a.L;

import android.os.Handler;
import android.os.Looper;

import com.pelrotor.apptowtruck.Data.Dto.GPSLocDto;
import com.pelrotor.apptowtruck.Vars;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GetTowingCarInfo {

	// ===================================
	private static final Object cancelObj = new Object();
	// ---------------------------------------------------------------------------------------------------------------------------------------
	public static void call(int orderId, ResponseEventListener rspEvent) {
		_errorMessage = null;
		_orderId = orderId;
		_rspEvent = rspEvent;
		// Cleared up front so that a reply with an empty data array, or an error reply, leaves
		// getLocation null instead of the previous fix; listeners need a null check.
		_loc = null;
		// 0 also stands for unknown, because it is the fallback when order_status is missing.
		_orderStatus = 0;
		sendReq();
	}
	// ---------------------------------------------------------------------------------------------------------------------------------------
	public static String getErrorMessage() {
		return _errorMessage;
	}
	// ---------------------------------------------------------------------------------------------------------------------------------------
	public static GPSLocDto getLocation() {
		return _loc;
	}
	// ---------------------------------------------------------------------------------------------------------------------------------------
	public static int getOrderStatus() {
		return _orderStatus;
	}
	// ---------------------------------------------------------------------------------------------------------------------------------------
	// ===================================
	// private
	// ===================================
	private static ResponseEventListener _rspEvent;
	private static int _count = 0;
	private static int _orderId = 0;
	private static String _errorMessage = null;
	private static GPSLocDto _loc = null;
	private static int _orderStatus = 0;
	// ---------------------------------------------------------------------------------------------------------------------------------------
	private static void sendReq() {
		try {
			// The id goes into the path; e.g. order 42 gives {base}/order/42/towingdriverposition.
			String url = Vars.webServicesUrl + "/order/"+_orderId+"/towingdriverposition";
			// Empty map: the GET carries no parameters beyond the path.
			HashMap<String, String> p = new HashMap<>();
			HttpReq.get(cancelObj, url, p, 0, new HttpRsp() {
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
			L.t("GetTowingCarGPSLocation");
			L.t(jsonTxt);
			JSONObject j = new JSONObject(jsonTxt);
			String err = j.optString("message", null);
			if (err == null) {
				JSONArray arr = j.optJSONArray("data");
				// Only the first element is read and any further elements are ignored. A missing
				// or empty array keeps the null location set by call.
				if (arr != null && arr.length() != 0) {
					JSONObject o = arr.optJSONObject(0);
					_loc = new GPSLocDto();
					// Missing coordinates default to 0, so a location of exactly 0,0 may mean the
					// fields were absent.
					_loc.latitude = o.optDouble("latitude", 0);
					_loc.longitude = o.optDouble("longitude", 0);
					_loc.course = o.optDouble("course", 0);
					_orderStatus = o.optInt("order_status", 0);

				}
				_count++;

			}
			else {
				// The message becomes the error, while the location stays null and the status
				// stays 0.
				_errorMessage = err;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		// Placed outside the try so the listener fires on parse failures as well.
		triggerEvents();
	}
	// ---------------------------------------------------------------------------------------------------------------------------------------
	private static void triggerEvents() {
		// Posts to the main looper, so onResponse runs on the UI thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				_rspEvent.onResponse();
			}
		});
	}

}
