/*
 * Decodes a glucose meter's memory dump into BGValues, using the record count and newest-data
 * offset from a BGHeader. parseValuesHexData first rotates the 6-byte records so that the block
 * starting at the offset comes first. It then cuts consecutive 6-byte slices and turns each into a
 * BGRecord through decodeOneRecord. Static helpers convert bytes to and from hexadecimal text and
 * copy byte ranges.
 */
package com.norvefen.tools.bg;

import com.norvefen.tools.DataFormatException;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class BGRawDataParser {
	static final String HEXES = "0123456789ABCDEF"; 
	
	private BGRawDataParser() {}
	
	public static BGRawDataParser getInstance() {
		return new BGRawDataParser();
	}
	
	/**
	 * Returns an empty BGValues when the header is not a BGHeader. If slicing throws, for example
	 * when the record count exceeds the data, the exception is printed and the records decoded so
	 * far are returned.
	 */
	public BGValues parseValuesHexData(Object aHeader,byte[] dataHex) throws DataFormatException {
		BGValues aReturn = new BGValues();
		if(aHeader instanceof BGHeader) {
			int iRecords = ((BGHeader)aHeader).getRecords();
			int iOffsets = ((BGHeader)aHeader).getOffsets();
			int iNewOffsets = 0;
			byte[] sReindexValue = null;
			/** reindex raw data*/
			if(iOffsets > 0) {
				// Rotation example: with offset 2 and 30 bytes, iNewOffsets is 18, so bytes 12..29
				// move to the front and the first two records (bytes 0..11) land at positions
				// 18..29.
				iNewOffsets = dataHex.length - (iOffsets*6);
				sReindexValue = new byte[dataHex.length];
				for(int i=0;i<iNewOffsets;i++) {
					sReindexValue[i] = dataHex[(iOffsets*6)+i];
				}
				try {
					for(int i=0;i<iOffsets;i++) {
						sReindexValue[((i*6)+iNewOffsets+0)] = dataHex[(i*6)+0];
						sReindexValue[((i*6)+iNewOffsets+1)] = dataHex[(i*6)+1];
						sReindexValue[((i*6)+iNewOffsets+2)] = dataHex[(i*6)+2];
						sReindexValue[((i*6)+iNewOffsets+3)] = dataHex[(i*6)+3];
						sReindexValue[((i*6)+iNewOffsets+4)] = dataHex[(i*6)+4];
						sReindexValue[((i*6)+iNewOffsets+5)] = dataHex[(i*6)+5];
					}
				}catch(Exception aException) {
					aException.printStackTrace();
					return aReturn;
				}
			}else{
				sReindexValue = dataHex;
			}
			/** decode raw data*/
			try {
				for(int i=0;i<iRecords;i++) {
					BGRecord aRecord = decodeOneRecord(subbytes(sReindexValue,(i*6),((i*6)+6)));
					// A single undecodable record makes the whole call return null, discarding
					// records already added.
					if(aRecord == null) return null;
					aReturn.addRecord(aRecord);
				}	
			}catch(Exception aException) {
				aException.printStackTrace();
			}
		}
		return aReturn;
	}
	
	/**
	 * Byte 0 holds a PM bit and the year since 2000; byte 1 holds the month in its high nibble and
	 * the 12-hour hour in its low nibble; byte 2 is the day; byte 3 holds two ACPC bits and the
	 * minute; byte 4's low nibble and byte 5 form mg/dL. Returns null on wrong length or an
	 * out-of-range field.
	 */
	private BGRecord decodeOneRecord(byte[] iByte) {
		BGRecord aRecord = null;
		if(iByte.length != 6) {
			aRecord = null;
		}else{
			aRecord = new BGRecord();
			try {
				int iAMPM =  (iByte[0] >> 7) & 0x01; 
				int iYear = iByte[0] & 0x7F;
				int iMonth = (iByte[1] >> 4) & 0x0F;
				String sMonth = null;
				if(iMonth<10)sMonth = "0"+iMonth;
				else sMonth=""+iMonth;
				int iHour = iByte[1] & 0x0F;
				int iDay = iByte[2];
				String sDay = null;
				if(iDay<10)sDay = "0"+iDay;
				else sDay=""+iDay;
				int iACPC =  (iByte[3] >> 6) & 0x03;
				int iHighG = iByte[4] & 0x0F;
				int iLowG = iByte[5];
				// Java bytes are signed, so a low byte read as -56 becomes 200; with high nibble 1
				// the value is 256+200=456.
				if(iLowG < 0) iLowG  = (256+(iLowG)); 
				int iG = (256*iHighG)+iLowG;
				int iMin = iByte[3] & 0x3F;
				String sMin = null;
				if(iMin<10)sMin = "0"+iMin;
				else sMin=""+iMin;
				// Converts to 24-hour time: 12 AM becomes 0, 3 PM becomes 15, and 12 PM stays 12.
				if(iAMPM==0) {
					if(iHour == 12) iHour = 0;
				}else
				if(iAMPM==1) {
					if(iHour != 12) iHour += 12;
				}
				String sHour = null;
				if(iHour<10)sHour = "0"+iHour;
				else sHour=""+iHour;

				iYear += 2000;
				aRecord.setDate(iYear+sMonth+sDay);
				aRecord.setTime(sHour+":"+sMin);
				aRecord.setMGDL(iG);
				// Locale.US keeps the decimal separator a dot, so Float.parseFloat can read the
				// formatted text back.
				DecimalFormat formatter = (DecimalFormat)NumberFormat.getNumberInstance(Locale.US);
        		formatter.applyPattern("#.#");
        		// Bounds are inclusive: hour 0-24, minute 0-60, year 2010-2050, month 0-12, day
        		// 0-31; any failure nulls the record.
        		if(iHour < 0 || iHour > 24) {
        			aRecord = null;
        		}else
        		if(iMin < 0 || iMin > 60) {
        			aRecord = null;
        		}else
        		if(iYear < 2010 || iYear > 2050) {
        			aRecord = null;
        		}else
        		if(iMonth < 0 || iMonth > 12) {
        			aRecord = null;
        		}else
        		if(iDay <0 || iDay > 31) {
        			aRecord = null;
        		}else{
        			// mmol/L is mg/dL over 18 rounded to one decimal: 100 gives 5.555… and is
        			// stored as 5.6.
        			aRecord.setMMOL(Float.parseFloat(formatter.format(((float)iG/18.0f))));
        			aRecord.setACPC(iACPC);
        		}
			}catch(Exception aException) {
				aException.printStackTrace();
				aRecord = null;
			}
		}
		return aRecord;
	}
	
	/**
	 * Masks before shifting so negative bytes map correctly: -1 gives FF.
	 */
	public static String getHex( byte raw ) {
		StringBuilder hex = new StringBuilder( 2 );
		hex.append( HEXES.charAt( ( raw & 0xF0 ) >> 4 ) ).append( HEXES.charAt( ( raw & 0x0F ) ) );
		return hex.toString();
	}
	
	/**
	 * Encodes only the first iLength bytes; null input gives null.
	 */
	public static String getHex( byte [] raw, int iLength ) {
		if(raw != null) {
			StringBuilder hex = new StringBuilder( iLength * 2 );
			for ( int i = 0; i < iLength; i++ ) {
				hex.append( HEXES.charAt( ( raw[i] & 0xF0 ) >> 4 ) ).append( HEXES.charAt( ( raw[i] & 0x0F ) ) );
			}
			return hex.toString();
		}
		return null;
	}
	/**
	 * Transfer String Value Hex to New Byte Data
	 * @param strValue String Value Hex
	 * @return byte[] byte data
	*/
	public static byte[] getStringHexToByte(String strValue) {
		int		intCount = 0;
		byte[] 	byteData;
		String 	strHex;
		int		intHex;
		// An odd trailing character is dropped, and a non-hex pair prints the exception and
		// returns null.
		intCount = strValue.length() / 2;										//總資料長度/2
		byteData = new byte[intCount];											//設定回傳Byte長度
		try {
			int intI = 0;
			while(intI < intCount){
				strHex = strValue.substring(0,2);								//取前兩個字元
				strValue = strValue.substring(2);								//取總長度從第二個開始  往後
				intHex = Integer.parseInt(strHex,16);							//轉換為16進制
				// The byte cast alone would wrap these values the same way, so 128 passing
				// unchanged still ends as -128.
				if(intHex>128){													//16進制大於128之後 自動轉為2進制補碼     ex: 255 = 2補碼1111 1111 部碼 = -1 
					intHex = intHex - 256;
				}
				byteData[intI] = (byte)intHex;									//從第一個存放到最後
				intI++;
			}
			return byteData;													//回傳
		} catch (Exception objExpection) {
			objExpection.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Copies from srcBegin through the end of source.
	 */
	public static byte[] subbytes(byte[] source, int srcBegin){
		return subbytes(source,srcBegin,source.length);
	}
	public static void getBytes(byte[] source ,int srcBegin, int srcEnd, byte[] destination, int dstBegin){
		System.arraycopy(source, srcBegin, destination, dstBegin, srcEnd - srcBegin);
	}
	/**
	 * Copies the half-open range [srcBegin, srcEnd); System.arraycopy throws when the range falls
	 * outside source.
	 */
	public static byte[] subbytes(byte[] source, int srcBegin, int srcEnd){
		byte destination[] = new byte[srcEnd - srcBegin];
		getBytes(source, srcBegin, srcEnd, destination, 0);
		return destination;
	}
}
