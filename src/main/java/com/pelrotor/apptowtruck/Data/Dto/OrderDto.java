package com.pelrotor.apptowtruck.Data.Dto;

import java.util.ArrayList;

//============================================================================================
public class OrderDto{
	/**
	 * Minus one means not chosen yet for problemType, the pt2/pt3 answers and selCardPos.
	 */
	public int step = 0;
	public int orderId = 0; 
	public String offerId = ""; 
	public int offerPos= 0; //position in the offered list
	public boolean isDestinationRequired = true; 
	/**
	 * Starts at 1 because the first try counts.
	 */
	public int tries = 1; //total number of tries
	/**
	 * Zero means not yet recorded, here and in lastTryTime, acceptOfferTime and
	 * startDrivingToDestTime.
	 */
	public long firstTryTime = 0;
	public long lastTryTime = 0;
	public int problemType = -1;
	public int pt2q1 = -1;
	public int pt2q2 = -1;
	public int pt3q1 = -1;
	public int pt3q2 = -1;
	
	public String carNo = "";
	public String cardSerie = "";
	public int selCardPos = -1;	
	public ArrayList<CardDto> cards = new ArrayList<CardDto>();
	public String carMaker = "";
	public String carModel = "";
	public String carYear = "";
	public String carTypeCode = "";
	public ArrayList<String> carPictures = new ArrayList<String>();
	public String towMessage = "";		

	//====================================================================
	//the following data comes from the web service
	public double carLat = 0; //car
	public double carLng = 0; //car
	public String carAddress = ""; //car address (same as current address)
	public double destLat = 0; //after towing (destination)
	public double destLng = 0; //after towing (destination)
	public String destAddress = ""; //(dest address)
	public int destAutoServiceId = 0; 
	public int arrivalTimeInMin = 0; 
	public double estimatedPrice = 0; 
	public String towCarNumber = "";
	public String towName = "";
	public String towPicture = "";
	public String companyName = "";	
	
	//====================================================================	
	// the following data is used by the app
	public long acceptOfferTime = 0;
	public long startDrivingToDestTime = 0;
}
