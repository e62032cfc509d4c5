/*
 * Latitude, longitude and course, all doubles starting at zero.
 */
package com.pelrotor.apptowtruck.Data.Dto;

public class GPSLocDto{
	public double latitude = 0;
	public double longitude = 0;
	public double course = 0;
}
