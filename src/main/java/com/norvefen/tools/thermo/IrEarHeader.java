/*
 * Carries the one value taken from a temperature header block: the slot at which reading of stored
 * records starts.
 */
package com.norvefen.tools.thermo;

public class IrEarHeader {
	
	private int iFirstRecord;	//raw_data[31] & 0x0F
	
	public void setFirstRecord(int iRecord)
	{
		iFirstRecord = iRecord;
	}
	
	public int getFirstRecord()
	{
		return iFirstRecord;
	}


}
