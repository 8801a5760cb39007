/*
 * Collects scale records under a status and a type; addRecord appends, and sortRecordList orders
 * the list in place using WTRecord.compareTo.
 */
package com.norvefen.tools.wt;

import java.util.ArrayList;
import java.util.Collections;

public class WTValues {
	private int iStatus = 0;		//状态值
	private int iType = 0;			//记录类型
	private ArrayList<WTRecord> aRecordList = new ArrayList<WTRecord>();	//称记录列表
	
	/**
	 * Returns the live list itself, so changes made by callers affect this object.
	 */
	public ArrayList<WTRecord> getRecordList()
	{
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
	public void addRecord(WTRecord rcd) {
		aRecordList.add(rcd);
	}
	public void sortRecordList() {
        Collections.sort(aRecordList);
	}
}
