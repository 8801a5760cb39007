/*
 * Holds header settings for a memory shared by three users, numbered 0 to 2. For each user it
 * keeps a write index and a full flag, plus the memory type, base year and current user.
 * WTRawDataParser reads these values to decide how many 8-byte records to decode and in what
 * order.
 */
package com.norvefen.tools.wt;

public class WTHeader {
	
	private boolean person0_full;
	private boolean person1_full;
	private boolean person2_full;
	private int person0_idx;
	private int person1_idx;
	private int person2_idx;
	private int mem_type;
	private int baseYear;
	private int currentUser;
	
	/**
	 * Any user number other than 0, 1 or 2 gives -1.
	 */
	public int getPersonIndex(int iPerson)
	{
		if(iPerson == 0)
		{
			return person0_idx;
		}
		else if(iPerson == 1)
		{
			return person1_idx;
		}
		else if(iPerson == 2)
		{
			return person2_idx;
		}
		else
		{
			return -1;
		}
	}
	
	/**
	 * User numbers outside 0 to 2 are ignored, as in setPersonFull.
	 */
	public void setPersonIndex(int iPerson, int value)
	{
		if(iPerson == 0)
		{
			person0_idx = value;
		}
		else if(iPerson == 1)
		{
			person1_idx = value;
		}
		else if(iPerson == 2)
		{
			person2_idx = value;
		}
	}
	
	/**
	 * An unknown user number reports not full.
	 */
	public boolean getPersonFull(int iPerson)
	{
		if(iPerson == 0)
		{
			return person0_full;
		}
		else if(iPerson == 1)
		{
			return person1_full;
		}
		else if(iPerson == 2)
		{
			return person2_full;
		}
		else
		{
			return false;
		}
	}
	
	public void setPersonFull(int iPerson, boolean value)
	{
		if(iPerson == 0)
		{
			person0_full = value;
		}
		else if(iPerson == 1)
		{
			person1_full = value;
		}
		else if(iPerson == 2)
		{
			person2_full = value;
		}
	}
	
	public int getMemType()
	{
		return this.mem_type;
	}
	
	public void setMemType(int iMemType)
	{
		this.mem_type = iMemType; 
	}
	
	public int getBaseYear()
	{
		return this.baseYear;
	}
	
	/**
	 * A value of 0xFF is stored as 0, which WTRawDataParser treats as no base year; it then infers
	 * the year from the current date.
	 */
	public void setBaseYear(int iBaseYear)
	{
		if(iBaseYear != 0xff)
			this.baseYear = iBaseYear;
		else
			this.baseYear = 0;
	}
	
	public int geCurrentUser()
	{
		return this.currentUser;
	}
	
	public void setCurrentUser(int iCurrentUser)
	{
		this.currentUser = iCurrentUser;
	}

}
