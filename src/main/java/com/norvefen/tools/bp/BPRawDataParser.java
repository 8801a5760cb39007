/*
 * Turns the 8-byte records read from a blood-pressure meter's memory into BPRecord objects.
 * parseSingleHexData decodes one record at a time, and parseValuesHexData decodes a whole user's
 * block and collects the records in a BPValues. The block path reads the current user, memory
 * type, base year, write index and full flag from a BPHeader, puts a wrapped-around buffer back in
 * order with rebuildFullValue, then decodes each slot with the same byte layout and checks as the
 * single path. Both paths turn any decoding failure into a DataFormatException. The static hex
 * helpers convert between bytes and two-character hex text.
 */
package com.norvefen.tools.bp;

import com.norvefen.tools.DataFormatException;

import java.util.Calendar;

/**
 * this class is used to parse the value of raw data of BP meter
 *
 */
public class BPRawDataParser {
	/**
	 * Digit table indexed by a nibble value 0-15 in both getHex methods.
	 */
	final static String HEXES = "0123456789ABCDEF";
	
	/**
	 * Shared instance created on first use by getInstance; the parser keeps no other state, so all
	 * callers of getInstance share one object.
	 */
	private static BPRawDataParser aParser = null;
	
	/**
	 * Constructor
	 */
	private BPRawDataParser(){
		
	}
	
	public static BPRawDataParser getInstance(){
		if (aParser == null){
			aParser = new BPRawDataParser();
		}
		return aParser;
	}
	
	/**
	 * get max record by memory type
	 * @param iMemType
	 * @return
	 */
	static public int getMaxRecordByMemType(int iMemType){
		// Per-user capacity for each memory type; parseValuesHexData repeats the same table
		// inline, so a change here has to be mirrored there. Types 2 and 4 both give 60, and any
		// type outside 0 to 8 gives 0.
		int iTotalRecordsPerUser = 0;
		if (iMemType == 0){
			iTotalRecordsPerUser = 99;
		}else if (iMemType == 1){
			iTotalRecordsPerUser = 90;
		}else if (iMemType == 2){
			iTotalRecordsPerUser = 60;
		}else if (iMemType == 3){
			iTotalRecordsPerUser = 48;
		}else if (iMemType == 4){
			iTotalRecordsPerUser = 60;
		}else if (iMemType == 5){
			iTotalRecordsPerUser = 30;
		}else if (iMemType == 6){
			iTotalRecordsPerUser = 40;
		}else if (iMemType == 7){
			iTotalRecordsPerUser = 80;
		}else if (iMemType == 8){
			iTotalRecordsPerUser = 120;
		}
		return iTotalRecordsPerUser;
	}
	
	// reorders the ring buffer so that the oldest record comes first
	private byte[] rebuildFullValue(int iTotalRecordsPerUser, int iPerson_index, byte[] sValue){
		// The person index is the 1-based slot written last, so the oldest record is in the next
		// slot: slots index+1..total are copied first, then slots 1..index. Example with total 99
		// and index 40: slots 41-99 fill output records 0-58 and slots 1-40 fill records 59-98.
		// The output has the input's length, so bytes past total*8 stay zero, and the input must
		// hold at least total*8 bytes.
		byte[] aReturn = new byte[sValue.length];
		// iCount starts at -1 and is raised before each copy, so the first record lands at offset
		// 0; it carries into the second loop so those records follow straight on.
		int iCount = -1;
		for (int i=iPerson_index+1; i<=iTotalRecordsPerUser; i++){
			iCount++;
			aReturn[iCount*8] = sValue[(i-1)*8];
			aReturn[iCount*8+1] = sValue[(i-1)*8+1];
			aReturn[iCount*8+2] = sValue[(i-1)*8+2];
			aReturn[iCount*8+3] = sValue[(i-1)*8+3];
			aReturn[iCount*8+4] = sValue[(i-1)*8+4];
			aReturn[iCount*8+5] = sValue[(i-1)*8+5];
			aReturn[iCount*8+6] = sValue[(i-1)*8+6];
			aReturn[iCount*8+7] = sValue[(i-1)*8+7];
		}
		// With an index of 0 this loop does nothing and the first loop copies every slot in stored
		// order.
		for (int i=1; i<= iPerson_index; i++){
			iCount++;
			aReturn[iCount*8] = sValue[(i-1)*8];
			aReturn[iCount*8+1] = sValue[(i-1)*8+1];
			aReturn[iCount*8+2] = sValue[(i-1)*8+2];
			aReturn[iCount*8+3] = sValue[(i-1)*8+3];
			aReturn[iCount*8+4] = sValue[(i-1)*8+4];
			aReturn[iCount*8+5] = sValue[(i-1)*8+5];
			aReturn[iCount*8+6] = sValue[(i-1)*8+6];
			aReturn[iCount*8+7] = sValue[(i-1)*8+7];
		}
		return aReturn;
	}
	
	/**
	 * parse the parameter and return the BP record
	 * @param iHeaderBaseYear
	 * @param aTempValue
	 * @return
	 * @throws DataFormatException
	 */
	public BPRecord parseSingleHexData(int iHeaderBaseYear, byte[] aTempValue) throws DataFormatException{
		BPRecord aRecord = null;
		int iAmPm;
		int iHour;
		int iMin;
		int iYear=0;
		Calendar aCalendar;
		int iBaseYear = iHeaderBaseYear;
		// Record layout: byte 0 has the month in its low nibble and a year offset in its high
		// nibble, byte 1 the day, byte 2 flags and hour, byte 3 the minute, bytes 4-6 the SYS and
		// DIA digits, byte 7 the pulse.
		aRecord = new BPRecord();
		int iMultiRead=0;
		int iSys100;
		int iSys10;
		int iSys1;
		int iDia100;
		int iDia10;
		int iDia1;
        String s;
        int iIHB;
    	String sMonth;
    	String sDay;
    	String sHour;
    	String sMin;
		try {
    		//SYS and DIA are BCD coded; the hundreds of both share byte 4
    		s = BPRawDataParser.getHex(aTempValue[4]);
    		// Each nibble becomes a hex character that is parsed as a decimal digit, so a nibble
    		// of A-F throws NumberFormatException, which the catch turns into DataFormatException.
    		// Example: bytes 4-6 of 0x10, 0x25, 0x80 give SYS 100+20+5 = 125 and DIA 0+80+0 = 80.
    		iSys100 = Integer.parseInt(s.substring(0,1))*100;
    		iDia100 = Integer.parseInt(s.substring(1,2))*100;
    		s = BPRawDataParser.getHex(aTempValue[5]);
    		iSys10 = Integer.parseInt(s.substring(0,1))*10;
    		iSys1 = Integer.parseInt(s.substring(1,2));
    		s = BPRawDataParser.getHex(aTempValue[6]);
    		iDia10 = Integer.parseInt(s.substring(0,1))*10;
    		iDia1 = Integer.parseInt(s.substring(1,2));
    		// The low nibble allows 0-15; values over 12 are rejected below only when the date
    		// checks run.
    		int iMonth = (aTempValue[0]&0xf);
    		if (iMonth < 10){
    			sMonth = "0"+iMonth;
    		}else{
    			sMonth = ""+iMonth;
    		}
    		int iDay = (aTempValue[1]&0xff);
    		if (iDay < 10){
    			sDay = "0"+iDay;
    		}else{
    			sDay = ""+iDay;
    		}
    		// With a positive base year the year is 2000 + base + the high nibble of byte 0; base
    		// 15 and nibble 3 give 2018.
    		if (iBaseYear > 0){
    			int iTemp = ((aTempValue[0]>>4)&0xf);
    			iYear = iBaseYear+2000+iTemp;
    		}else{
    			// With a base year of 0 or less the year is guessed: month and day are placed in
    			// the current year at the current time of day, and if that lies after now the
    			// record is taken to be from the year before.
    			aCalendar = Calendar.getInstance();
    			aCalendar.set(Calendar.MONTH, iMonth-1);
    			aCalendar.set(Calendar.DATE, iDay);
	    	    if (aCalendar.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()){
	    	        iYear = Calendar.getInstance().get(Calendar.YEAR)-1;
	    	    }else{
	    	        iYear = Calendar.getInstance().get(Calendar.YEAR); 
	    	    }
    		}
    		System.out.println("byte 3 = "+(aTempValue[2]&0xff));
    		//compute is multi-read or not
    		int iMultiBit5 = (aTempValue[2]>>5)&1;
    		int iMultiBit6 = (aTempValue[2]>>6)&1;
    		if (iMultiBit5 == 1 && iMultiBit6==1){
    			iMultiRead = 2;
    		}else if(iMultiBit5 == 1 && iMultiBit6==0){
    			iMultiRead = 1;
    		}else if(iMultiBit5 == 0 && iMultiBit6==0){
    			iMultiRead = 0;
    		}
    		// Shifting right by 4 and masking with 8 picks bit 7, the PM flag; bit 4 is the IHB
    		// flag and the low nibble is the hour on a 12-hour clock.
    		iAmPm = (aTempValue[2]>>4)&8;
    		iIHB = (aTempValue[2]>>4)&1;
    		iHour = (aTempValue[2]&0xf);
	    	// The date text is the year followed by two-digit month and day, such as "20180305".
	    	aRecord.setDate(iYear+sMonth+sDay);
	    	// Converts to 24-hour time: PM adds 12 except at 12 (PM 3 gives 15, PM 12 stays 12),
	    	// and AM 12 becomes 0.
	    	if (iAmPm == 8){
	    		if (iHour != 12){
	    			iHour = iHour + 12;
	    		}
	    	}else if (iAmPm == 0 && iHour == 12){
	    		iHour = 0;
	    	}
	    	if (iHour < 10){
	    		sHour = "0"+iHour;
	    	}else{
	    		sHour = iHour+"";
	    	}
	    	// The minute byte is read without masking, so values above 127 come out negative and
	    	// fail the minute check whenever that check runs.
	    	iMin = (aTempValue[3]);
	    	if (iMin < 10){
	    		sMin = "0"+iMin;
	    	}else{
	    		sMin = iMin+"";
	    	}
	    	// Records with multi-read 2 skip the date and time checks; SYS and DIA are still
	    	// checked below.
	    	if (iMultiRead != 2){
	    		//check date and time
	    		if (iHour < 0 || iHour > 24){
	    			throw new DataFormatException("hour not reasonable");
	    		}
	    		if (iMin < 0 || iMin > 60){
	    			throw new DataFormatException("minutes not reasonable");
	    		}
	    		if (iYear < 2000 || iYear > 2050){
	    			throw new DataFormatException("year not reasonable");
	    		}
	    		if (iMonth < 0 || iMonth > 12){
	    			throw new DataFormatException("month not reasonable");
	    		}
	    		if (iDay < 0 || iDay > 31){
	    			throw new DataFormatException("day not reasonable");
	    		}
	    	}
	    	
	    	// Bounds are inclusive: SYS 70-250 and DIA 40-150 pass.
	    	if (iSys100+iSys10+iSys1 <70 || iSys100+iSys10+iSys1 > 250){
				throw new DataFormatException("SYS not reasonable small than 70 or large than 250 ");
			}
			if (iDia100+iDia10+iDia1 <40 || iDia100+iDia10+iDia1 > 150){
				throw new DataFormatException("DIA not reasonable small than 40 or large than 150");
			}
			//save to bp record object
			aRecord.setMultiRead(iMultiRead);
			aRecord.setTime(sHour+":"+sMin);
			aRecord.setSystolic((iSys100+iSys10+iSys1));
			aRecord.setDiastolic((iDia100+iDia10+iDia1));
			// Pulse is byte 7 read unsigned, 0-255, with no range check.
			aRecord.setPulse((aTempValue[7]&0xff));
	    	aRecord.setIHB(iIHB);
		} catch (Exception eee) {
			// Any other exception, such as a bad digit or an array shorter than 8 bytes, is
			// rethrown as a DataFormatException with its message, so callers handle a single
			// exception type.
			if (eee instanceof DataFormatException){
				throw (DataFormatException)eee;
			}else{
				throw new DataFormatException(eee.getMessage());
			}
		}
		return aRecord;
	}
	
	
	/**
	 * parse the parameter and return the BPValues
	 * @param aHeader type of {@link BPHeader}
	 * @param sValue raw records, 8 bytes each
	 * @return {@link BPValues}
	 * @throws DataFormatException 
	 */
	public BPValues parseValuesHexData(Object aHeader, byte[] sValue) throws DataFormatException{
		//check parameter
		BPHeader aBPHeader;
		int iMemType;
		int iAmPm;
		int iHour;
		int iMin;
		int iCurrentuser;
		int iYear=0;
		Calendar aCalendar;
		int iBaseYear = 0;
		int iPerson_index = 0;
		boolean iFull = false;
		BPValues aReturn = new BPValues();
		// The index and full flag are read for the current user, so a user number other than 0, 1
		// or 2 gives index -1 and full false.
		if (aHeader instanceof BPHeader){
			aBPHeader = (BPHeader)aHeader;
			iCurrentuser = aBPHeader.getCurrentUser();
			iMemType = aBPHeader.getMemType();
			iBaseYear = aBPHeader.getBaseYear();
			iPerson_index = aBPHeader.getPersonIndex(iCurrentuser);
			iFull = aBPHeader.getPersonFull(aBPHeader.getCurrentUser());
		}else{
			throw new DataFormatException("parameter is not bp header");
		}
		
		// Decoding reads from this copy, which is swapped for the reordered array when memory is
		// full, so sValue is not modified here.
		byte[] aTempValue = sValue.clone();
		try {
			// A memory type outside 0 to 8 leaves the count at 0 and an empty BPValues is
			// returned.
			int iTotalRecordsPerUser=0;
			//check the memory full or not
			if (iMemType == 0){
				// When full, every capacity slot is read oldest first; otherwise the 1-based write
				// index is the record count, taken from the start of the buffer, so an index of 12
				// reads slots 0-11.
				iTotalRecordsPerUser = 99;
				if (iFull){
					iTotalRecordsPerUser = 99;
					aTempValue = rebuildFullValue(iTotalRecordsPerUser,iPerson_index, sValue);
				}else{
					iTotalRecordsPerUser = iPerson_index;
				}
			}else if (iMemType == 1){
				iTotalRecordsPerUser = 90;
				if (iFull){
					iTotalRecordsPerUser = 90;
					aTempValue = rebuildFullValue(iTotalRecordsPerUser,iPerson_index, sValue);
				}else{
					iTotalRecordsPerUser = iPerson_index;
				}
			}else if (iMemType == 2){
				iTotalRecordsPerUser = 60;
				if (iFull){
					iTotalRecordsPerUser = 60;
					aTempValue = rebuildFullValue(iTotalRecordsPerUser,iPerson_index, sValue);
				}else{
					iTotalRecordsPerUser = iPerson_index;
				}
			}else if (iMemType == 3){
				iTotalRecordsPerUser = 48;
				if (iFull){
					iTotalRecordsPerUser = 48;
					aTempValue = rebuildFullValue(iTotalRecordsPerUser,iPerson_index, sValue);
				}else{
					iTotalRecordsPerUser = iPerson_index;
				}
			}else if (iMemType == 4){
				iTotalRecordsPerUser = 60;
				if (iFull){
					iTotalRecordsPerUser = 60;
					aTempValue = rebuildFullValue(iTotalRecordsPerUser,iPerson_index, sValue);
				}else{
					iTotalRecordsPerUser = iPerson_index;
				}
			}else if (iMemType == 5){
				iTotalRecordsPerUser = 30;
				if (iFull){
					iTotalRecordsPerUser = 30;
					aTempValue = rebuildFullValue(iTotalRecordsPerUser,iPerson_index, sValue);
				}else{
					iTotalRecordsPerUser = iPerson_index;
				}
			}else if (iMemType == 6){
				iTotalRecordsPerUser = 40;
				if (iFull){
					iTotalRecordsPerUser = 40;
					aTempValue = rebuildFullValue(iTotalRecordsPerUser,iPerson_index, sValue);
				}else{
					iTotalRecordsPerUser = iPerson_index;
				}
			}else if (iMemType == 7){
				iTotalRecordsPerUser = 80;
				if (iFull){
					iTotalRecordsPerUser = 80;
					aTempValue = rebuildFullValue(iTotalRecordsPerUser,iPerson_index, sValue);
				}else{
					iTotalRecordsPerUser = iPerson_index;
				}
			}else if (iMemType == 8){
				iTotalRecordsPerUser = 120;
				if (iFull){
					iTotalRecordsPerUser = 120;
					aTempValue = rebuildFullValue(iTotalRecordsPerUser,iPerson_index, sValue);
				}else{
					iTotalRecordsPerUser = iPerson_index;
				}
			}
			BPRecord aRecord = null;
	    	int iMultiRead=0;
	    	int iSys100;
	    	int iSys10;
	    	int iSys1;
	    	int iDia100;
	    	int iDia10;
	    	int iDia1;
	        String s;
	        int iIHB;
	    	String sMonth;
	    	String sDay;
	    	String sHour;
	    	String sMin;
	    	// Each pass decodes the record at offset i*8 with the layout and rules of
	    	// parseSingleHexData; the first record that fails a check aborts the whole parse, and
	    	// the message adds the 1-based record number, 1-based user and the header values.
	    	for (int i=0; i<iTotalRecordsPerUser; i++){
		    	aRecord = new BPRecord();
		    		//SYS and DIA are BCD coded; the hundreds of both share byte 4
		    		s = BPRawDataParser.getHex(aTempValue[i*8+4]);
		    		iSys100 = Integer.parseInt(s.substring(0,1))*100;
		    		iDia100 = Integer.parseInt(s.substring(1,2))*100;
		    		s = BPRawDataParser.getHex(aTempValue[i*8+5]);
		    		iSys10 = Integer.parseInt(s.substring(0,1))*10;
		    		iSys1 = Integer.parseInt(s.substring(1,2));
		    		s = BPRawDataParser.getHex(aTempValue[i*8+6]);
		    		iDia10 = Integer.parseInt(s.substring(0,1))*10;
		    		iDia1 = Integer.parseInt(s.substring(1,2));
		    		int iMonth = (aTempValue[i*8]&0xf);
		    		if (iMonth < 10){
		    			sMonth = "0"+iMonth;
		    		}else{
		    			sMonth = ""+iMonth;
		    		}
		    		int iDay = (aTempValue[i*8+1]&0xff);
		    		if (iDay < 10){
		    			sDay = "0"+iDay;
		    		}else{
		    			sDay = ""+iDay;
		    		}
		    		// Same year rule as the single path: base year plus 2000 plus the high nibble,
		    		// or a guess from today's date when no base year is set.
		    		if (iBaseYear > 0){
		    			int iTemp = ((aTempValue[i*8]>>4)&0xf);
		    			iYear = iBaseYear+2000+iTemp;
		    		}else{
		    			aCalendar = Calendar.getInstance();
		    			aCalendar.set(Calendar.MONTH, iMonth-1);
		    			aCalendar.set(Calendar.DATE, iDay);
			    	     if (aCalendar.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()){
			    	        iYear = Calendar.getInstance().get(Calendar.YEAR)-1;
			    	     }else{
			    	         iYear = Calendar.getInstance().get(Calendar.YEAR); 
			    	     }
		    		}
		    		//compute is multi-read or not
		    		int iMultiBit5 = (aTempValue[i*8+2]>>5)&1;
		    		int iMultiBit6 = (aTempValue[i*8+2]>>6)&1;
		    		if (iMultiBit5 == 1 && iMultiBit6==1){
		    			iMultiRead = 2;
		    		}else if(iMultiBit5 == 1 && iMultiBit6==0){
		    			iMultiRead = 1;
		    		}else if(iMultiBit5 == 0 && iMultiBit6==0){
		    			iMultiRead = 0;
		    		}
		    		iAmPm = (aTempValue[i*8+2]>>4)&8;
		    		iIHB = (aTempValue[i*8+2]>>4)&1;
		    		iHour = (aTempValue[i*8+2]&0xf);
			    	aRecord.setDate(iYear+sMonth+sDay);
			    	if (iAmPm == 8){
			    		if (iHour != 12){
			    			iHour = iHour + 12;
			    		}
			    	}else if (iAmPm == 0 && iHour == 12){
			    		iHour = 0;
			    	}
			    	if (iHour < 10){
			    		sHour = "0"+iHour;
			    	}else{
			    		sHour = iHour+"";
			    	}
			    	// Unmasked like the single path, so minute bytes above 127 read as negative.
			    	iMin = (aTempValue[i*8+3]);
			    	if (iMin < 10){
			    		sMin = "0"+iMin;
			    	}else{
			    		sMin = iMin+"";
			    	}
			    	if (iMultiRead != 2){
			    		//check date and time
			    		if (iHour < 0 || iHour > 24){
			    			throw new DataFormatException("hour not reasonable,Records = "+(i+1)+",user = "+(iCurrentuser+1)+" ,memory type = "+iMemType+",base year = "+iBaseYear+",Person_index="+iPerson_index+",full bits="+iFull);
			    		}
			    		if (iMin < 0 || iMin > 60){
			    			throw new DataFormatException("minutes not reasonable,Records = "+(i+1)+",user = "+(iCurrentuser+1)+" ,memory type = "+iMemType+",base year = "+iBaseYear+",Person_index="+iPerson_index+",full bits="+iFull);
			    		}
			    		if (iYear < 2000 || iYear > 2050){
			    			throw new DataFormatException("year not reasonable,Records = "+(i+1)+",user = "+(iCurrentuser+1)+" ,memory type = "+iMemType+",base year = "+iBaseYear+",Person_index="+iPerson_index+",full bits="+iFull);
			    		}
			    		if (iMonth < 0 || iMonth > 12){
			    			throw new DataFormatException("month not reasonable,Records = "+(i+1)+",user = "+(iCurrentuser+1)+" ,memory type = "+iMemType+",base year = "+iBaseYear+",Person_index="+iPerson_index+",full bits="+iFull);
			    		}
			    		if (iDay < 0 || iDay > 31){
			    			throw new DataFormatException("day not reasonable,Records = "+(i+1)+",user = "+(iCurrentuser+1)+" ,memory type = "+iMemType+",base year = "+iBaseYear+",Person_index="+iPerson_index+",full bits="+iFull);
			    		}
			    	}
			    	
			    	if (iSys100+iSys10+iSys1 <70 || iSys100+iSys10+iSys1 > 250){
	    				throw new DataFormatException("SYS not reasonable small than 70 or large than 250 ,Records = "+(i+1)+",user = "+(iCurrentuser+1)+" ,memory type = "+iMemType+",base year = "+iBaseYear+",Person_index="+iPerson_index+",full bits="+iFull);
	    			}
	    			if (iDia100+iDia10+iDia1 <40 || iDia100+iDia10+iDia1 > 150){
	    				throw new DataFormatException("DIA not reasonable small than 40 or large than 150 ,Records = "+(i+1)+",user = "+(iCurrentuser+1)+" ,memory type = "+iMemType+",base year = "+iBaseYear+",Person_index="+iPerson_index+",full bits="+iFull);
	    			}
	    			//save to bp record object
	    			aRecord.setMultiRead(iMultiRead);
	    			aRecord.setTime(sHour+":"+sMin);
	    			aRecord.setSystolic((iSys100+iSys10+iSys1));
	    			aRecord.setDiastolic((iDia100+iDia10+iDia1));
	    			aRecord.setPulse((aTempValue[i*8+7]&0xff));
			    	aRecord.setIHB(iIHB);
	    			//add to bp values
	    			aReturn.addRecord(aRecord);
	    	}
		} catch (Exception eee) {
			// Failures such as sValue holding fewer than count*8 bytes reach callers as
			// DataFormatException.
			if (eee instanceof DataFormatException){
				throw (DataFormatException)eee;
			}else{
				throw new DataFormatException(eee.getMessage());
			}
		}
		return aReturn;
	}
	/**
	 * this is a static method to resolve to hex string
	 * 
	 * @param raw raw byte
	 * @return HEX string
	 */
	static public String getHex(byte raw){
	    // The 0xF0 and 0x0F masks drop the sign extension of a negative byte, so (byte)0x9A gives
	    // "9A", high nibble first.
	    final StringBuilder hex = new StringBuilder(2);
	    hex.append(HEXES.charAt((raw & 0xF0) >> 4))
	        .append(HEXES.charAt((raw & 0x0F)));
	    return hex.toString();
	}
	
	/**
	 * this is a static method to resolve to hex string
	 * 
	 * @param raw byte array raw byte
	 * @return HEX string
	 */
	static public String getHex(byte [] raw,int iLength){
		// A null array gives null; iLength must not exceed the array length, and only the first
		// iLength bytes are converted.
		if (raw != null) {
		    final StringBuilder hex = new StringBuilder(iLength * 2);
		    for (int i=0;i < iLength ;i++) {
			    hex.append(HEXES.charAt((raw[i] & 0xF0) >> 4))
			        .append(HEXES.charAt((raw[i] & 0x0F)));
		    }
		    
		    return hex.toString();
		}
		return null;
	}
	
	/***
     * 将十六进制字串转换成byte数组<br>
     * 例如：50,升高 50是十进制，0x32是十六进制
     * 
     * @param strValue 需要转换的十六进制字符串
     */
    static public byte[] getStringHexToByte(String strValue) 
    {
        String strHex = "";
        int intHex = 0;
        // Pairs of characters are taken from the front, and an odd trailing character is ignored;
        // "32FF" gives {0x32, -1}. A null string throws NullPointerException here, before the try.
        int intCounts = strValue.length() / 2; 
        int intI = 0;
        byte[] byteData = new byte[intCounts];
        
        try {
        	 while (intI< intCounts) {
                 strHex = strValue.substring(0, 2);
                 strValue = strValue.substring(2);
                 intHex = Integer.parseInt(strHex, 16);
                 // Values above 128 are moved into the signed byte range; 128 itself becomes -128
                 // through the cast.
                 if (intHex>128)
                 {
                   intHex = intHex-256;
                 }
                 byteData[intI] = (byte)intHex;
                 intI++;
             }
		} catch (Exception ex) {
			// A pair that is not hex prints the stack trace and returns null instead of a partly
			// filled array.
			ex.printStackTrace();
			byteData = null;
		}
       
        return byteData;
    }

}
