package com.pelrotor.apptowtruck;

import org.json.JSONObject;

//============================================================================================
//All public vars used in the project. Watch out for memory leaks ! (don't add objects that have references to context/activities, etc)
public class Vars {
	/**
	 * Read the warning above before adding fields here: every value lives as long as the process.
	 */
	public static MainActivity mainAct = null;
    public static String GCMToken = null;
    public static String oneSigTitle = null;
    public static String oneSigMessage = null;
    public static JSONObject oneSigAdditionalData = null;
    /**
     * Null until assigned; the web service classes append paths to it, so a call before that
     * builds a URL starting with "null".
     */
    public static String webServicesUrl = null;
    public static String serverNoResponse = "";
    /**
     * Fallback position used while userLat/userLng are still 0 because no GPS fix has arrived.
     */
    public static double userDefLat = 44.435119;
    public static double userDefLng = 26.101327;
    public static double userLat = 0;//Users don't have a lat/lng position when started; get this position from device GPS
    public static double userLng = 0;//Users don't have a lat/lng position when started; get this position from device GPS
    public static float userBearing = 0;//Users don't have a lat/lng position when started; get this position from device GPS
    public static String userAddress = "";//Users don't have a lat/lng position when started; get this position from device GPS
    /**
     * Starts true, so no notification counts as pending at launch.
     */
    public static boolean oneSigIsConsumed = true;
    public static boolean isNewRequestDialogAllowed = false;
}
