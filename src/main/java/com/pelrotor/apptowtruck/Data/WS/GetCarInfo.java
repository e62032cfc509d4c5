/*
 * Sends a car plate number with the order's problem type and car position, and turns the reply
 * into a CarInfoDto of car details plus its cards. call resets _data and _errorMessage and stores
 * the order, plate and listener in static fields. sendReq posts the form, and buildRspData parses
 * the reply, delegating to buildData when a "data" object is present. triggerEvents then calls the
 * listener on the main looper after a delay. A second call before the reply arrives overwrites the
 * stored order and listener.
 */
package com.pelrotor.apptowtruck.Data.WS;

import a.HttpReq;
import a.HttpRsp;
import a.L;

import android.os.Handler;
import android.os.Looper;

import com.pelrotor.apptowtruck.Data.Dto.CarInfoDto;
import com.pelrotor.apptowtruck.Data.Dto.CardDto;
import com.pelrotor.apptowtruck.Data.Dto.OrderDto;
import com.pelrotor.apptowtruck.Vars;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public final class GetCarInfo {
private static final Object cancelObj = new Object();
private static OrderDto _order = null;
private static String _carNo = null;
private static ResponseEventListener _rspEvent = null;
private static String _errorMessage = null;
private static CarInfoDto _data = null;
	public static void call(OrderDto order, String carNo, ResponseEventListener rspEvent) {
		_errorMessage = null;
		_data = null;
		_order = order;
		_carNo = carNo;
		_rspEvent = rspEvent;
		sendReq();
	}
	
	public static String getErrorMessage() { return _errorMessage; }
	public static CarInfoDto getData() { return _data; }
	
	private static void sendReq() {
		try {
			String url = Vars.webServicesUrl + "/cards";
			HashMap<String, String> params = new HashMap<String, String>();
			// _order must be non-null here; otherwise reading problemType throws, the exception is
			// only printed, and no response event is ever posted.
			params.put("numar_inmatriculare", _carNo);
			params.put("tip_problema", String.valueOf(_order.problemType));
			params.put("latitude", String.valueOf(_order.carLat));
			params.put("longitude", String.valueOf(_order.carLng));
			HttpReq.post(cancelObj, url, params, 0, new HttpRsp() {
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
			L.t("GetCarInfo");
			L.t(jsonTxt);
			JSONObject json = new JSONObject(jsonTxt);
			L.t(json.toString(2));
			// This service signals failure through an "error" key, not through the "message" key
			// used by the other lookups.
			String err = json.optString("error", null);
			if( err == null ) {
				JSONObject dataObj = json.optJSONObject("data");
				// A successful reply without a "data" object leaves _data null and _errorMessage
				// null, so the listener must handle both being null.
				if( dataObj != null ) {					
					_data = buildData(dataObj);
				}
			}
			else { _errorMessage = err; }
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		triggerEvents();
	}
	
	private static CarInfoDto buildData(JSONObject obj) {
		CarInfoDto dto = new CarInfoDto();
		JSONObject car = obj.optJSONObject("auto");
		// When "auto" is missing, every car field becomes an empty string, so the cards copied
		// below never carry null car details.
		if( car == null ) {
			dto.no = "";
			dto.maker = "";
			dto.model = "";
			dto.year = "";
			dto.carTypeCode = "";
		}
		else {
			dto.no = car.optString("numar_inmatriculare", "");
			dto.maker = car.optString("marca", "");
			dto.model = car.optString("model", "");
			dto.year = car.optString("an_fabricatie", "");
			dto.carTypeCode = car.optString("categorie_auto", "");
		}
		// cards is always a non-null list; it stays empty when "carduri" is absent, or when it is
		// an array rather than an object keyed by card ids.
		dto.cards = new ArrayList<CardDto>();
		JSONObject cards = obj.optJSONObject("carduri");
		if( cards != null ) {
			Iterator<String> it = cards.keys();
			while(it.hasNext()){
				JSONObject cardObj = cards.optJSONObject(it.next());
				// Entries under "carduri" that are not JSON objects are skipped silently.
				if( cardObj != null ) {
					CardDto card = new CardDto();
					// Only the integer 1 enables the flag. For example, 1 gives true, while 0, 2
					// or a missing key give false.
					card.canInitiateWithCard = cardObj.optInt("canInitiateWithCard", 0) == 1;
					card.kmNo = cardObj.optInt("km", 0);
					card.type = cardObj.optString("produs", "").trim();
					card.status = cardObj.optString("status", "").trim();
					// The series is read as a long and turned into text, so 12345 becomes "12345"
					// and a missing or non-numeric value becomes "0".
					card.serie = "" + cardObj.optLong("serie_card", 0);
					card.personFullName = cardObj.optString("client", "").trim();
					// Each card inherits the car details of the response
					card.carNo = dto.no;
					card.carMaker = dto.maker;
					card.carModel = dto.model;
					card.carYear = dto.year;
					card.carTypeCode = dto.carTypeCode;
					dto.cards.add(card);
				}
			}
		}
		return dto;
	}
	
	// Fixed sample data for testing
	private static void buildFakeData(JSONObject obj, CarInfoDto dto) {
		dto.no = "B22BMW";
		dto.maker = "BMW";
		dto.model = "318";
		dto.year = "2009";
		dto.cards = new ArrayList<CardDto>();
	}	
	
	private static void triggerEvents() {
	    Handler handler = new Handler(Looper.getMainLooper());
	    // The listener runs on the main thread 700 ms after parsing finishes, not right away as in
	    // the other lookups.
	    handler.postDelayed(new Runnable(){
	      @Override
	      public void run(){
	    	  _rspEvent.onResponse();
	      }
	    }, 700);
	}
}
