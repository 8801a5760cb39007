package com.norvefen.tools.bp;

/**
 * Header of one meter download: the current user, the memory type, the base year, and for each of
 * three users a 1-based record index and a full flag.
 */
public class BPHeader {
	
	private int currentUser;
	private int mem_type;
	private int baseYear;
	private int person0_idx;
	private int person1_idx;
	private int person2_idx;
	private boolean person0_full;
	private boolean person1_full;
	private boolean person2_full;
	
	/**
	 * return the index of record of each memory.(note: base on 1)
	 */
	public int getPersonIndex(int i){
		// Any index other than 0, 1 or 2 returns -1.
		return i == 0 ? person0_idx : (i == 1 ? person1_idx : (i == 2 ? person2_idx : -1));
	}
	
	/**
	 * Any index other than 0, 1 or 2 is ignored.
	 */
	public void setPersonIndex(int i, int value){
		if (i == 0){
			person0_idx = value;
		}else if(i == 1){
			person1_idx = value;
		}else if (i == 2){
			person2_idx = value;
		}
	}
	
	/**
	 * return the full bit.
	 */
	public boolean getPersonFull(int i){
		// Any index other than 0, 1 or 2 returns false.
		return i == 0 ? person0_full : (i == 1 ? person1_full : (i == 2 ? person2_full : false));
	}
	
	public void setPersonFull(int i, boolean value){
		if (i == 0){
			person0_full = value;
		}else if(i == 1){
			person1_full = value;
		}else if (i == 2){
			person2_full = value;
		}
	}
	
	/**
	 * return the memory type.(from 0 to 8, 8 is the max memory)
	 */
	public int getMemType() {
		return mem_type;
	}
	public void setMemType(int iMemType) {
		mem_type = iMemType;
	}
	/**
	 * return the base year of device
	 */
	public int getBaseYear() {
		return baseYear;
	}
	public void setBaseYear(int iBaseYear) {
		// 0xFF is stored as 0, so the parser guesses the year from the current date.
		if (iBaseYear != 0xFF){
			this.baseYear = iBaseYear;
		}else{
			this.baseYear = 0;
		}
	}
	/**
	 * return the current user index. note based on 0.
	 */
	public int getCurrentUser() {
		return currentUser;
	}
	public void setCurrentUser(int iCurrentUser) {
		this.currentUser = iCurrentUser;
	}

}
