package com.pelrotor.apptowtruck.Data.Dto;

public class RequestDto{
	public String reqId; 
	public long reqTime;
	public long clientStartTime; //the time when the client started searching for an offer
	public long clientStartWaitingTime; //the time when the client started actually waiting for an offer
	public long serverTime; //the time from the timer starts
	public long serverLeftTime; //leftTime = adif between the server time and the request start time

	//====================================================================
	//the following data comes from the notification
    public String orderId;
    public String clientName;
    public String clientPhoneNo;
    public String clientMessage;
	public String clientPicture;
    public String debuggingType;
	public String carType;
    public String carNo;
    public String carMaker;
    public String carModel;
    public String carYear;
    public String problemType;
    public double carLat = 0; //car
    public double carLng = 0; //car
    public String carAddress = ""; //car address (same as current address)
    public boolean hasDest = true; //if false, then diagnosys is used, so no destination available
    public double destLat = 0; //after towing (destination)
    public double destLng = 0; //after towing (destination)
    public String destAddress = ""; //(dest address)
    /**
     * Distances in km and durations in minutes are ints, so any fraction is lost.
     */
    public int totalKm;
    public int totalMinutes;
    public int kmToClient;
    public int kmToDest;
    public int minutesToClient;
    public int minutesToDest;
}
