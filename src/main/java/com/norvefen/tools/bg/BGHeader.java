package com.norvefen.tools.bg;

/**
* BGHeader
*/
public class BGHeader {
	/** For unit mmol */
	public final static int UNIT_MMOL = 0;
	/** For unit mgdl */
	public final static int UNIT_MGDL = 1;
	/** 
	* BG Machine Unit
	*/
	private int iUnits = UNIT_MMOL;
	/** 
	* Number of reading=0 if no data
	*/
	private int iRecords;
	/** 
	* Offset to the newest data=0 if no Offset
	*/
	private int iOffsets;

	/**
	 * Set the Number of reading=0 if no data
	 * @param iRecords the records of BG data
	*/
	public void setRecords(int iRecords) {
		// This many 6-byte records are decoded, starting from the front of the reindexed data.
		this.iRecords = iRecords;
	}
	
	/**
	 * Return the Number of reading=0 if no data
	 * @return int the records of BG data
	*/
	public int getRecords() {
		return iRecords;
	}
	
	/**
	 * Set the Offset to the newest data=0 if no Offset
	 * @param iOffsets the offset of BG data
	*/
	public void setOffsets(int iOffsets) {
		// The offset counts 6-byte records, not bytes, and BGRawDataParser multiplies it by 6.
		this.iOffsets = iOffsets;
	}

	/**
	 * Return the Offset to the newest data=0 if no Offset
	 * @return int the offset of BG data
	*/
	public int getOffsets() {
		return iOffsets;
	}
	/**
	 * Set the unit of the BG data
	 * @param iUnit UNIT
	*/
	public void setUnit(int iUnit) {
		// Meant to be UNIT_MMOL or UNIT_MGDL, but any other int is stored as given.
		iUnits = iUnit;
	}
	/**
	 * Return the unit of the BG data
	 * @return int the unit of BG data
	*/
	public int getUnit() {
		return iUnits;
	}
}
