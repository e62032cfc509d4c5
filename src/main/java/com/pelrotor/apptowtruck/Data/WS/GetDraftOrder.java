/*
 * Restores the in-progress order from the "DraftOrder" cache entry into a single static OrderDto
 * that the rest of the app can share. getData loads that entry lazily the first time, and load
 * forces a fresh read. remove swaps in an empty OrderDto instead of null, so later getData calls
 * return the empty order rather than reading the cache again. buildData maps each cached key to
 * its field and supplies defaults for missing keys.
 */
package com.pelrotor.apptowtruck.Data.WS;

import com.pelrotor.apptowtruck.Data.Dto.CardDto;
import com.pelrotor.apptowtruck.Data.Dto.OrderDto;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GetDraftOrder {
	private static OrderDto order = null;
	public static void load() { loadData(); }
	public static OrderDto getData() {
		if( GetDraftOrder.order == null ) { loadData(); }
		return GetDraftOrder.order;
	}
	public static void remove() { GetDraftOrder.order = new OrderDto(); }
	private static void loadData() {
		// The holder is replaced before parsing. A missing cache entry therefore yields a default
		// OrderDto, and an exception partway through leaves the fields set so far in place while
		// the rest keep their defaults.
		GetDraftOrder.order = new OrderDto();
		try{
			JSONObject json = Cache.loadJ("DraftOrder");
			if( json != null ) {
				buildData(json, GetDraftOrder.order);
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private static void buildData(JSONObject obj, OrderDto dto) {
		// A missing key falls back to step 1 and tries 1. Numeric selections such as problemType,
		// the pt questions and selCardPos fall back to -1, which marks "not chosen", and ids and
		// times fall back to 0.
		dto.step = obj.optInt("step", 1);
		dto.orderId = obj.optInt("orderId", 0);
		dto.offerId = obj.optString("offerId", "");
		dto.offerPos = obj.optInt("offerPos", 0);
		dto.isDestinationRequired = obj.optBoolean("isDestinationRequired", true);
		dto.tries = obj.optInt("tries", 1);
		dto.firstTryTime = obj.optLong("firstTryTime", 0);
		dto.lastTryTime = obj.optLong("lastTryTime", 0);
		dto.problemType = obj.optInt("problemType", -1);
		dto.pt2q1 = obj.optInt("pt2q1", -1);
		dto.pt2q2 = obj.optInt("pt2q2", -1);
		dto.pt3q1 = obj.optInt("pt3q1", -1);
		dto.pt3q2 = obj.optInt("pt3q2", -1);
		dto.cardSerie = obj.optString("cardSerie", "");
		dto.carNo = obj.optString("carNo", "");
		dto.carMaker = obj.optString("carMaker", "");
		dto.carModel = obj.optString("carModel", "");
		dto.carYear = obj.optString("carYear", "");
		dto.carTypeCode = obj.optString("carTypeCode", "");
		dto.towMessage = obj.optString("towMessage", "");
		dto.selCardPos = obj.optInt("selCardPos", -1);
		JSONArray picturesArr = obj.optJSONArray("carPictures");
		dto.carPictures = new ArrayList<String>();
		String name;
		for(int i=0; i<picturesArr.length(); i++) {
			// The picture "name" is stored even when it is missing, in which case a null entry is
			// added. This keeps each list position aligned with the cached array.
			name = picturesArr.optJSONObject(i).optString("name", null);
			dto.carPictures.add(name);
		}
		JSONArray cardsArr = obj.optJSONArray("cards");
		int cardsLen = cardsArr.length();
		dto.cards = new ArrayList<CardDto>();
		JSONObject cardObj;
		for(int i=0; i< cardsLen; i++) {
			cardObj = cardsArr.optJSONObject(i);
			CardDto card = new CardDto();
			// Cached cards use keys that match the CardDto field names, and canInitiateWithCard is
			// stored as a boolean. This differs from the server format in GetCarInfo, which uses
			// the keys "produs", "serie_card" and an integer flag.
			card.canInitiateWithCard = cardObj.optBoolean("canInitiateWithCard", false);
			card.kmNo = cardObj.optInt("kmNo", 0);
			card.type = cardObj.optString("type", "");
			card.status = cardObj.optString("status", "").trim();
			card.serie = cardObj.optString("serie", "");
			card.personFullName = cardObj.optString("personFullName", "");
			card.carNo = cardObj.optString("carNo", "");
			card.carMaker = cardObj.optString("carMaker", "");
			card.carModel = cardObj.optString("carModel", "");
			card.carYear = cardObj.optString("carYear", "");
			card.carTypeCode = cardObj.optString("carTypeCode", "");
			dto.cards.add(card);
		}
		
		// A missing position defaults to 0.0, so a coordinate pair of (0, 0) is how an unset
		// location shows up.
		dto.carLat = obj.optDouble("carLat", 0.0d);
		dto.carLng = obj.optDouble("carLng", 0.0d);
		dto.carAddress = obj.optString("carAddress", "");
		dto.destLat = obj.optDouble("destLat", 0.0d);
		dto.destLng = obj.optDouble("destLng", 0.0d);
		dto.destAddress = obj.optString("destAddress", "");
		dto.destAutoServiceId = obj.optInt("destAutoServiceId", 0);
		dto.arrivalTimeInMin = obj.optInt("arrivalTimeInMin", 0);
		dto.estimatedPrice = obj.optDouble("estimatedPrice", 0.0d);
		dto.towCarNumber = obj.optString("towCarNumber", "");
		dto.towName = obj.optString("towName", "");
		dto.towPicture = obj.optString("towPicture", "");
		dto.companyName = obj.optString("companyName", "");
		dto.acceptOfferTime = obj.optLong("acceptOfferTime", 0);
		dto.startDrivingToDestTime = obj.optLong("startDrivingToDestTime", 0);
	}
	
}
