/*
 * One car's number, maker, model, year, type code and cards; cards starts null, not empty.
 */
package com.pelrotor.apptowtruck.Data.Dto;

import java.util.ArrayList;

//============================================================================================
public class CarInfoDto{
	public String no;
	public String maker;
	public String model;
	public String year;
	public String carTypeCode;
	public ArrayList<CardDto> cards;
}
