/*
 * Saves a pending tow request locally as one JSON object under the Cache key "DraftRequest", and
 * removes it again. call keeps the RequestDto, and saveData builds the object through buildData
 * and hands it to Cache.saveJ. remove deletes the entry and then also calls
 * GetDraftRequest.remove.
 */
package com.pelrotor.apptowtruck.Data.WS;

import a.L;

import com.pelrotor.apptowtruck.Data.Dto.RequestDto;

import org.json.JSONObject;

public final class SaveDraftRequest {

	// ===================================
	public static void call(RequestDto o) {
		// Stored statically and read by saveData right after; a second call simply overwrites it.
		request = o;
		saveData();
	}
	// ---------------------------------------------------------------------------------------------------------------------------------------
	public static void remove() {
		L.t("SaveDraftRequest.remove();");
		// The returned flag only decides whether the deletion is noted; GetDraftRequest.remove
		// runs either way.
		boolean isDeleted = Cache.delete("DraftRequest");
		if (isDeleted) {
			L.t("DraftRequest was deleted.");
		}
		GetDraftRequest.remove();
	}
	// ---------------------------------------------------------------------------------------------------------------------------------------
	// ===================================
	// private
	// ===================================
	private static RequestDto request;
	// ---------------------------------------------------------------------------------------------------------------------------------------
	private static void saveData() {
		try {
			JSONObject j = new JSONObject();
			// buildData catches its own exceptions, so a partly filled object can still be saved.
			buildData(j, request);
			L.t("SaveDraftRequest");
			L.t(j.toString());
			Cache.saveJ("DraftRequest", j);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	// ---------------------------------------------------------------------------------------------------------------------------------------
	private static void buildData(JSONObject o, RequestDto r) {
		try {
			// Each key is the RequestDto field name. org.json's put drops a key whose value is
			// null, so null strings are simply absent.
			o.put("reqId", r.reqId);
			o.put("reqTime", r.reqTime);
			o.put("serverTime", r.serverTime);
			o.put("orderId", r.orderId);
			
			o.put("clientName", r.clientName);
			o.put("clientPhoneNo", r.clientPhoneNo);
			o.put("clientPicture", r.clientPicture);
			o.put("clientMessage", r.clientMessage);
			
			o.put("carNo", r.carNo);
			o.put("carType", r.carType);
			o.put("carMaker", r.carMaker);
			o.put("carModel", r.carModel);
			o.put("carYear", r.carYear);
			o.put("problemType", r.problemType);
			o.put("totalKm", r.totalKm);
			o.put("kmToClient", r.kmToClient);
			o.put("kmToDest", r.kmToDest);
			o.put("totalMinutes", r.totalMinutes);
			o.put("minutesToClient", r.minutesToClient);
			o.put("minutesToDest", r.minutesToDest);

			// ---------------------------------------------------------------------------------------------------------------------------
			o.put("carLat", r.carLat);
			o.put("carLng", r.carLng);
			o.put("carAddress", r.carAddress);
			o.put("destLat", r.destLat);
			o.put("destLng", r.destLng);
			o.put("destAddress", r.destAddress);
			// ---------------------------------------------------------------------------------------------------------------------------
			o.put("serverLeftTime", r.serverLeftTime);
			o.put("clientStartTime", r.clientStartTime);
			o.put("clientStartWaitingTime", r.clientStartWaitingTime);
			
			
			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
