/*
 * Restores the pending tow request from the "DraftRequest" cache entry into a single static
 * RequestDto. getData loads that entry lazily on the first call, load forces a reload, and remove
 * replaces the object with an empty RequestDto, so the cache is not read again until load is
 * called. buildData copies each cached key into its field, using an empty string or zero when the
 * key is missing.
 */
package com.pelrotor.apptowtruck.Data.WS;

import com.pelrotor.apptowtruck.Data.Dto.RequestDto;

import org.json.JSONObject;

public final class  GetDraftRequest {
private static RequestDto req = null;
	public static void load() { loadData(); }
	public static RequestDto getData() {
		if( GetDraftRequest.req == null ) { loadData(); }
		return GetDraftRequest.req;
	}
	public static void remove() { GetDraftRequest.req = new RequestDto(); }
	private static void loadData() {
		// A fresh RequestDto is created before parsing. When there is no cache entry, callers get
		// a RequestDto whose fields keep their default values.
		GetDraftRequest.req = new RequestDto();
		try{
			JSONObject json = Cache.loadJ("DraftRequest");
			if( json != null ) {
				buildData(json, GetDraftRequest.req);
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private static void buildData(JSONObject obj, RequestDto dto) {
		dto.reqId = obj.optString("reqId", "");
		dto.reqTime = obj.optLong("reqTime", 0L);
		dto.serverTime = obj.optLong("serverTime", 0L);
		dto.orderId = obj.optString("orderId", "");
		dto.clientName = obj.optString("clientName", "");
		dto.clientPhoneNo = obj.optString("clientPhoneNo", "");
		dto.clientPicture = obj.optString("clientPicture", "");
		dto.clientMessage = obj.optString("clientMessage", "");
		dto.carNo = obj.optString("carNo", "");
		dto.carType = obj.optString("carType", "");
		dto.carMaker = obj.optString("carMaker", "");
		dto.carModel = obj.optString("carModel", "");
		dto.carYear = obj.optString("carYear", "");
		// problemType is kept as text here, while OrderDto stores it as an int.
		dto.problemType = obj.optString("problemType", "");
		dto.totalKm = obj.optInt("totalKm", 0);
		dto.kmToClient = obj.optInt("kmToClient", 0);
		dto.kmToDest = obj.optInt("kmToDest", 0);
		dto.totalMinutes = obj.optInt("totalMinutes", 0);
		dto.minutesToClient = obj.optInt("minutesToClient", 0);
		dto.minutesToDest = obj.optInt("minutesToDest", 0);
		
		dto.carLat = obj.optDouble("carLat", 0.0);
		dto.carLng = obj.optDouble("carLng", 0.0);
		dto.carAddress = obj.optString("carAddress", "");
		dto.destLat = obj.optDouble("destLat", 0.0);
		dto.destLng = obj.optDouble("destLng", 0.0);
		dto.destAddress = obj.optString("destAddress", "");
		if( req.destLat == 0 && req.destLng == 0 ) { req.hasDest = false; }
		
		// Time values are read as longs and default to 0 when their key is absent.
		dto.serverLeftTime = obj.optLong("serverLeftTime", 0);
		dto.clientStartTime = obj.optLong("clientStartTime", 0);
		dto.clientStartWaitingTime = obj.optLong("clientStartWaitingTime", 0);
	}
	
}
