/*
 * Holds one blood-pressure reading: user, date, time, systolic and diastolic values, pulse, a memo
 * and two integer flags that take the constant values below. Records order themselves by a numeric
 * key built from the date and time, so BPValues can sort a list of them chronologically.
 */
package com.norvefen.tools.bp;

public class BPRecord implements Comparable<BPRecord> {

	/**
	 * These are the values passed to setIHB; a new record holds 0 until it is set.
	 */
	public static final int NO_IHB_OR_NO_IHB_FUNCTION = 0;
	public static final int HAS_IHB = 1;
	/**
	 * These are the values passed to setMultiRead; a new record holds NOT_MULTI_READ until it is
	 * set.
	 */
	public static final int NOT_MULTI_READ = 0;
	public static final int MULTI_READ = 1;
	public static final int MULTI_READ_AVG = 2;
	
	private String sUserID;
	private String sDate;
	private String sTime;
	private float fSystolic;
	private float fDiastolic;
	private int iPulse;
	private String sMemo;
	private int iIHB = 0;
	private int iMutiRead = 0;
	
	@Override
	public int compareTo(BPRecord another) {
		return Long.compare(this.getSeed(), another.getSeed());
	}

	/**
	 * Packs a yyyyMMdd date and an HH:mm time into one long of the form yyMMddHHmm, dropping the
	 * century and the colon at index 2. For example, a time of 09:07 supplies the trailing digits
	 * 0907. A non-digit character, or a time shorter than five characters, throws from parseLong
	 * or substring.
	 */
	public long getSeed() {
		if(this.sDate!=null && this.sTime!=null)
		{
			//substring(2) yyyyMMdd => yyMMdd
			return Long.parseLong(sDate.substring(2)+sTime.substring(0,2)+sTime.substring(3, 5));
		}
		else
		{
			return -1L;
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

	public float getSystolic() {
		return fSystolic;
	}

	public void setSystolic(float systolic) {
		this.fSystolic = systolic;
	}

	public float getDiastolic() {
		return fDiastolic;
	}

	public void setDiastolic(float diastolic) {
		this.fDiastolic = diastolic;
	}

	public int getPulse() {
		return iPulse;
	}

	public void setPulse(int pulse) {
		this.iPulse = pulse;
	}

	public void setMemo(String sMemo) {
		this.sMemo = sMemo;
	}

	public String getMemo() {
		return this.sMemo;
	}

	public void setIHB(int iYesNo) {
		this.iIHB = iYesNo;
	}

	public int getIHB() {
		return this.iIHB;
	}
	
	public void setMultiRead(int iYesNo) {
		this.iMutiRead = iYesNo;
	}
	
	public int getMultiRead() {
		return this.iMutiRead;
	}

}
