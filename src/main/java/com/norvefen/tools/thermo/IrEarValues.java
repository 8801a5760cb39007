/*
 * Collects decoded temperature records in the order IrEarRawDataParser adds them, alongside an
 * integer status.
 */
package com.norvefen.tools.thermo;

import java.util.ArrayList;

public class IrEarValues {
	
	private ArrayList<IrEarRecord> aRecordList = new ArrayList<IrEarRecord>();
	
	private int iStatus;
	
	private int iType;
	
	/**
	 * Returns the live list rather than a copy, so changes made by the caller affect this object.
	 */
	public ArrayList<IrEarRecord> getRecordList()
	{
		return aRecordList;
	}
	
	public void setStatus(int i)
	{
		iStatus = i;
	}
	
	public int getStatus()
	{
		return iStatus;
	}
	
	public void addRecord(IrEarRecord aRecord)
	{
		aRecordList.add(aRecord);
	}

}
