/*
 * Turns car type, problem type and order status codes into display labels, using three static maps
 * that init fills. Car type labels are fixed texts, while problem and status labels come from the
 * string resources of the Context given. Each getter returns an empty string for a null code, for
 * an unknown key, or when init has not run yet.
 */
package com.pelrotor.apptowtruck;

import android.content.Context;

import java.util.HashMap;

public class Util{
	private static boolean isInited = false;
	private static HashMap<String, String> carTypes = new HashMap<String, String>();
	private static HashMap<String, String> problemTypes = new HashMap<String, String>();
	private static HashMap<String, String> statusNames = new HashMap<String, String>();

	//============================================================================================
	public static void init(Context ctx)
	{
		// Fills the car types only once; the problem and status labels are filled again on each
		// call, in the language of the Context passed in.
		if (!isInited) {
			isInited = true;

			carTypes.put("motorcycle", "Motocicleta");
			carTypes.put("car", "Masina (hatchback, sedan, break)");
			carTypes.put("suv", "SUV");
			carTypes.put("van", "VAN");
		}

		// Keys are strings, so a numeric code has to be passed as text, as in getProblemType("3").
		problemTypes.put("1", ctx.getString(R.string.order_dt_label));
		problemTypes.put("2", ctx.getString(R.string.order_er_label));
		problemTypes.put("3", ctx.getString(R.string.order_pc_label));
		problemTypes.put("4", ctx.getString(R.string.order_sb_label));
		problemTypes.put("5", ctx.getString(R.string.order_pt_label));
		problemTypes.put("6", ctx.getString(R.string.order_lc_label));
			
		statusNames.put("-1", ctx.getString(R.string.order_status_canceled_label));
		statusNames.put("-5", ctx.getString(R.string.order_status_unsuccessful_payment_label));
		statusNames.put("20", ctx.getString(R.string.order_status_finished_label));
	}

	public static String getCarType(String carType)
	{
		// For example, getCarType("suv") gives "SUV", while getCarType("truck") gives "".
		return carType != null && carTypes.containsKey(carType) ? carTypes.get(carType) : "";
	}

	public static String getProblemType(String problemType)
	{
		return problemType != null && problemTypes.containsKey(problemType) ? problemTypes.get(problemType) : "";
	}

	public static String getOrderStatus(String status)
	{
		// For example, getOrderStatus("20") gives the text of
		// R.string.order_status_finished_label, while getOrderStatus("2") gives "".
		return status != null && statusNames.containsKey(status) ? statusNames.get(status) : "";
	}

}
