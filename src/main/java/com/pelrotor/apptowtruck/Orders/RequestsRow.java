package com.pelrotor.apptowtruck.Orders;

/**
 * Times are in millis. The age of a request is serverLeftTime plus the local time elapsed since
 * clientStartTime.
 */
public class RequestsRow {
	public String reqId;
	public long reqTime;		// request creation time from server
	public long serverTime;		// server timestamp
	public String clientName;
	public String carType;
	public String carMaker;
	public String carModel;
	public String carYear;
	public String problemType;
	public int minutesToClient;
	public int kmToClient;
	public long serverLeftTime;	// diff between serverTime and reqTime (millis)
	public long clientStartTime;	// app starts timer for waiting orders from this time 
}
