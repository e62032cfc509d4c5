/*
 * Fixed app settings: version, folder name, web service and page addresses, a media type string,
 * timing limits in seconds, a distance in meters and a phone number. The Data.WS request classes
 * build their URLs from Vars.webServicesUrl, not from webServicesUrl here.
 */
package com.pelrotor.apptowtruck;

public class Cfg {
	public static final String appVersion = "1.2.0";
	public static final String appDirName = "TowTruckApp";
	public static final String webServicesUrl = "https://api.towservice.example/api/towing";
	public static final String forgotPasswordPageUrl = "https://api.towservice.example/password/reset";
	public static final String webServicesAcceptHeader = "application/vnd.towservice.v1.2+json";
	public static final int cacheRecheckSecs = 60;
	/**
	 * 60 * 60 is 3600 seconds, one hour, held as a long.
	 */
	public static final long checkProfileTimeInSecs = 60 * 60;
	public static final int notificationTooFarMeters = 5000; //when the current GPS position is too far from the GPS position from the last notification
	public static final int orderSearchingHelpDurationInSecs = 180; //3 minutes

	public static final String becomePartnerUrl = "http://www.towservice.example/#become-a-partner";
	public static final String helpPageUrl = "http://www.towservice.example/ajutor";
	public static final String aboutUsPageUrl = "http://www.towservice.example/termeni-si-conditii";
	public static final String callUsPhoneNo = "0210000";
}
