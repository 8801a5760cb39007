/*
 * Keeps three reservation time strings in slots numbered 1 to 3, each starting as "FFFF". A set
 * with any other slot number is ignored, and a get with one returns "FFFF".
 */
package com.norvefen.tools.bp;

public class ReservationInfo {
	
	private String[] reservation_time = {"FFFF", "FFFF", "FFFF"};
	
	public void setReservationTime(int iNumber, String value)
	{
		if(iNumber>=1 && iNumber<=3)
		{
			reservation_time[iNumber-1] = value;
		}
	}
	
	public String getReservationTime(int iNumber)
	{
		if(iNumber>=1 && iNumber<=3)
		{
			return reservation_time[iNumber-1];
		}
		else
		{
			return "FFFF";
		}
	}

}
