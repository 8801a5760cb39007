/*
 * Collects BGRecord readings in insertion order together with status and type integers.
 */
package com.norvefen.tools.bg;

import java.util.ArrayList;
import java.util.Collections;

public class BGValues {
	private int iStatus;
	private int iType;
	private ArrayList<BGRecord> aRecordList = new ArrayList<BGRecord>();
	
	/**
	 * Returns the live list, so changes made through it change this object.
	 */
	public ArrayList<BGRecord> getRecordList() {
		return aRecordList;
	}

	public void setStatus(int iStatus) {
		this.iStatus = iStatus;
	}
	
	public int getStatus() {
		return iStatus;
	}
	
	public void setType(int iType) {
		this.iType = iType;
	}
	
	public int getType() {
		return iType;
	}
	
	public void addRecord(BGRecord aRecord) {
		aRecordList.add(aRecord);
	}
	
	/**
	 * Sorts in place by each record's date-time key.
	 */
	public void sortRecordList() {
		Collections.sort(aRecordList);
	}

}
