/*
 * One card with its holder and car details; every string starts empty rather than null,
 * canInitiateWithCard starts true and kmNo zero.
 */
package com.pelrotor.apptowtruck.Data.Dto;

//============================================================================================
public class CardDto{
	public boolean canInitiateWithCard = true;
	public int kmNo = 0;
	public String type = ""; 
	public String status = "";
	public String serie = "";
	public String personFullName = "";
	public String carNo = "";
	public String carMaker = "";
	public String carModel = "";
	public String carYear = "";
	public String carTypeCode = "";
}
