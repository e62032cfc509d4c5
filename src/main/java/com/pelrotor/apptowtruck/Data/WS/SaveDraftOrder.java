/*
 * Writes an in-progress order to Cache as one JSON object under the key "DraftOrder", and removes
 * it again. call stores the OrderDto, and saveData serializes it through buildData before passing
 * it to Cache.saveJ. buildData copies scalar fields one per key and turns carPictures into an
 * array of name objects and cards into an array of card objects. remove deletes the cached entry
 * and then also calls GetDraftOrder.remove.
 */
package com.pelrotor.apptowtruck.Data.WS;

import a.L;

import com.pelrotor.apptowtruck.Data.Dto.CardDto;
import com.pelrotor.apptowtruck.Data.Dto.OrderDto;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SaveDraftOrder {

	// ===================================
	public static void call(OrderDto o) {
		// Kept in a static field because buildData reads its location, tow and time fields from
		// order rather than from its parameter. On this path the two are the same object.
		order = o;
		saveData();
	}
	// ---------------------------------------------------------------------------------------------------------------------------------------
	public static void remove() {
		L.t("SaveDraftOrder.remove();");
		// The returned flag only decides whether the deletion is noted; GetDraftOrder.remove runs
		// either way.
		boolean isDeleted = Cache.delete("DraftOrder");
		if (isDeleted) {
			L.t("DraftOrder was deleted.");
		}
		GetDraftOrder.remove();
	}
	// ---------------------------------------------------------------------------------------------------------------------------------------
	// ===================================
	// private
	// ===================================
	private static OrderDto order;
	// ---------------------------------------------------------------------------------------------------------------------------------------
	private static void saveData() {
		try {
			JSONObject j = new JSONObject();
			// buildData catches its own exceptions, so a partly filled object may still be saved
			// here.
			buildData(j, order);
			L.t("SaveDraftOrder");
			L.t(j.toString());
			Cache.saveJ("DraftOrder", j);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	// ---------------------------------------------------------------------------------------------------------------------------------------
	private static void buildData(JSONObject o, OrderDto r) {
		try {
			// Each key is the OrderDto field name. org.json's put with a null value removes the
			// key, so null strings are simply absent from the draft.
			o.put("step", r.step);
			o.put("orderId", r.orderId);
			o.put("offerId", r.offerId);
			o.put("offerPos", r.offerPos);
			o.put("isDestinationRequired", r.isDestinationRequired);
			o.put("tries", r.tries);
			o.put("firstTryTime", r.firstTryTime);
			o.put("lastTryTime", r.lastTryTime);
			o.put("problemType", r.problemType);
			o.put("pt2q1", r.pt2q1);
			o.put("pt2q2", r.pt2q2);
			o.put("pt3q1", r.pt3q1);
			o.put("pt3q2", r.pt3q2);
			o.put("cardSerie", r.cardSerie);
			o.put("carNo", r.carNo);
			o.put("carMaker", r.carMaker);
			o.put("carModel", r.carModel);
			o.put("carYear", r.carYear);
			o.put("carTypeCode", r.carTypeCode);
			o.put("towMessage", r.towMessage);
			o.put("selCardPos", r.selCardPos);
			// ---------------------------------------------------------------------------------------------------------------------------
			int len = r.carPictures.size();
			JSONArray arr = new JSONArray();
			for (int i = 0; i < len; i++) {
				JSONObject o2 = new JSONObject();
				// Each picture becomes an object holding a single name key; e.g. two pictures give
				// two such objects in the array.
				o2.put("name", r.carPictures.get(i));
				arr.put(o2);
			}
			o.put("carPictures", arr);
			// ---------------------------------------------------------------------------------------------------------------------------
			len = r.cards.size();
			arr = new JSONArray();
			for (int i = 0; i < len; i++) {
				JSONObject o2 = new JSONObject();
				// Cards are copied field by field, so any CardDto field not listed here is not
				// saved.
				CardDto ca = r.cards.get(i);
				o2.put("canInitiateWithCard", ca.canInitiateWithCard);
				o2.put("kmNo", ca.kmNo);
				o2.put("type", ca.type);
				o2.put("status", ca.status);
				o2.put("serie", ca.serie);
				o2.put("personFullName", ca.personFullName);
				o2.put("carNo", ca.carNo);
				o2.put("carMaker", ca.carMaker);
				o2.put("carModel", ca.carModel);
				o2.put("carYear", ca.carYear);
				o2.put("carTypeCode", ca.carTypeCode);
				arr.put(o2);
			}
			o.put("cards", arr);
			// ---------------------------------------------------------------------------------------------------------------------------
			o.put("carLat", order.carLat);
			o.put("carLng", order.carLng);
			o.put("carAddress", order.carAddress);
			o.put("destLat", order.destLat);
			o.put("destLng", order.destLng);
			o.put("destAddress", order.destAddress);
			o.put("destAutoServiceId", order.destAutoServiceId);
			o.put("arrivalTimeInMin", order.arrivalTimeInMin);
			o.put("estimatedPrice", order.estimatedPrice);
			
			o.put("towCarNumber", order.towCarNumber);
			o.put("towName", order.towName);
			o.put("towPicture", order.towPicture);
			o.put("companyName", order.companyName);
			
			o.put("acceptOfferTime", order.acceptOfferTime);
			o.put("startDrivingToDestTime", order.startDrivingToDestTime);
			
			
			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
}
