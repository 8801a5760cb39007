/*
 * Holds one glucose reading with date and time text, mg/dL and mmol/L values, an ACPC value and a
 * memo. Records order by a numeric key built from the date and time.
 */
package com.norvefen.tools.bg;

public class BGRecord implements Comparable<BGRecord>{
	public final static int AC = 1;
	public final static int PC = 2;

	private String 	sDate;
	private String 	sTime;
	private int 	imgdl;
	private float 	fmmol;
	private int 	iACPC;
	private String	sMemo;
	
	/**
	 * 物件排序 implement
	 * @return 排序結果
	 */
	@Override
	public int compareTo(BGRecord o) 
	{
		return Long.compare(this.getSeed(), o.getSeed());
	}
	
	/**
	 * Turns yyyyMMdd plus HH:mm into yyMMddHHmm digits. If date or time is missing it returns -1,
	 * so such a record sorts before every complete one.
	 */
	public long getSeed() {
		if(sDate==null || sTime==null)
			return -1;
		else
			return Long.parseLong(sDate.substring(2)+sTime.substring(0, 2)+sTime.substring(3, 5));
	}
	
	public String getDate() {
		return sDate;
	}

	public void setDate(String s) {
		sDate = s;
	}
	
	public String getTime() {
		return sTime;
	}

	public void setTime(String s) {
		sTime = s;
	}

	public int getMGDL() {
		return imgdl;
	}

	public void setMGDL(int i) {
		imgdl = i;
	}
	
	public float getMMOL() {
		return fmmol;
	}

	public void setMMOL(float f) {
		fmmol = f;
	}
	
	public int getACPC() {
		return iACPC;
	}

	public void setACPC(int i) {
		iACPC = i;
	}
	
	public String getMemo() {
		return sMemo;
	}

	public void setMemo(String s) {
		sMemo = s;
	}
}
