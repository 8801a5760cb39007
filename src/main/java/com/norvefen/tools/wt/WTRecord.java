/*
 * Holds one weighing record whose date and time strings are packed into a number that decides
 * chronological order when records are sorted.
 */
package com.norvefen.tools.wt;

public class WTRecord implements Comparable<WTRecord> {
	private String sUserID;		//用户账号
	private String sDate;		//测量日期
	private String sTime;		//测量时间
	private float fWeightKG;	//测量体重（KG）
	private float fWeightLBS;	//测量体重（磅）
	private float fWeightST;	//测量体重（斯东）
	private String sMemo;		//备注
	
	/**
	 * Compares the packed seeds numerically, so Collections.sort orders records by date and then
	 * time, ascending.
	 */
	public int compareTo(WTRecord o)
	{
		return Long.valueOf(this.getSeed()).compareTo(o.getSeed());
	}
	/**
	 * Drops the first two date characters and takes time characters 0-1 and 3-4, e.g. date
	 * "12345678" and time "09:41" give 3456780941; a null date or time gives -1, which sorts
	 * first, while short strings or non-digits throw.
	 */
	public long getSeed() {
		if(sDate != null && sTime != null) {
			return Long.parseLong(sDate.substring(2) + sTime.substring(0, 2) + sTime.substring(3, 5));
		}
		else {
			return -1;
		}
	}
	public String getUserID() {
		return sUserID;
	}
	public void setUserID(String userID) {
		this.sUserID = userID;
	}
	public String getDate() {
		return sDate;
	}
	public void setDate(String date) {
		this.sDate = date;
	}
	public String getTime() {
		return sTime;
	}
	public void setTime(String time) {
		this.sTime = time;
	}
	public float getWeightKG() {
		return fWeightKG;
	}
	public void setWeightKG(float weightKG) {
		this.fWeightKG = weightKG;
	}
	public float getWeightLBS() {
		return fWeightST;
	}
	public void setWeightLBS(float weightLBS) {
		this.fWeightST = weightLBS;
	}
	public void setMemo(String memo) {
		this.sMemo = memo;
	}
	public String getMemo() {
		return sMemo;
	}
}
