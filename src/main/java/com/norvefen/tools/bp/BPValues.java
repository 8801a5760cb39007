/*
 * Collects BPRecord objects in insertion order, along with two integer fields for status and type.
 * It can sort the list by each record's date-time key.
 */
package com.norvefen.tools.bp;

import java.util.ArrayList;
import java.util.Collections;

public class BPValues {
	
	/**
	 * getRecordList returns this list itself, so any change a caller makes shows up here and in
	 * later sorts.
	 */
	private ArrayList<BPRecord> aRecordList = new ArrayList<BPRecord>();
	
	private int iStatus;
	
	private int iType;
	
	public ArrayList<BPRecord> getRecordList()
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
	
	public void setType(int i)
	{
		iType = i;
	}
	
	public int getType()
	{
		return iType;
	}
	
	public void addRecord(BPRecord aRecord)
	{
		aRecordList.add(aRecord);
	}
	
	/**
	 * Sorts ascending by BPRecord.getSeed, so undated records come first.
	 */
	public void sortRecordList()
	{
		Collections.sort(aRecordList);
	}

}
