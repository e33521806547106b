/*
 * Holds one latitude/longitude pair and round-trips it through a colon-separated string.
 */
package com.obdelin.gps.service;

public class GPSPosition {
	private double latitude,longitude;
	public GPSPosition(double latitude,double longitude){
		this.latitude=latitude;
		this.longitude=longitude;
	}
	/**
	 * Parses the "lat:lon" text written by toString; input with no colon makes ss[1] throw, and
	 * non-numeric parts throw NumberFormatException.
	 */
	public GPSPosition(String data)
	{
		String[] ss=data.split(":");
		this.latitude=Double.parseDouble(ss[0]);
		this.longitude=Double.parseDouble(ss[1]);
	}
	
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public String toString()
	{
		return latitude+":"+longitude;
	}
}
