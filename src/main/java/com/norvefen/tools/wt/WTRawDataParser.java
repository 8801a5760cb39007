/*
 * Decodes raw memory bytes into dated weight records for the header's current user.
 * parseValuesHexData uses the memory type to choose a per-user capacity. When that user's memory
 * is full, rebuildFullValue rotates the 8-byte records so decoding starts just after the write
 * index; otherwise the first write-index records are decoded in place. Each record yields a
 * yyyyMMdd date, an HH:mm time and a raw weight count, and any out-of-range field makes the whole
 * result null.
 */
package com.norvefen.tools.wt;

import java.util.Calendar;

public class WTRawDataParser {
	
	static final String HEXES = "0123456789ABCDEF";
	
	private static WTRawDataParser aParser = null;
	
	private WTRawDataParser()
	{
		
	}
	
	/**
	 * Creates one shared instance on the first call and returns that same instance afterwards; the
	 * parser holds no per-call state.
	 */
	public static WTRawDataParser getInstance()
	{
		if(aParser == null)
			aParser = new WTRawDataParser();
		return aParser;
	}
	
	/**
	 * Gives the records per user for memory types 0 to 7, and 0 for any other type.
	 * parseValuesHexData repeats these numbers inline.
	 */
	public static int getMaxRecordByMemType(int iMemType)
	{
		int iTotalRecordsPerUser = 0;
		if(iMemType==0)
		{
			iTotalRecordsPerUser = 99;
		}
		else if(iMemType==1)
		{
			iTotalRecordsPerUser = 90;
		}
		else if(iMemType==2)
		{
			iTotalRecordsPerUser = 60;
		}
		else if(iMemType==3)
		{
			iTotalRecordsPerUser = 48;				
		}
		else if(iMemType==4)
		{
			iTotalRecordsPerUser = 60;			
		}
		else if(iMemType==5)
		{
			iTotalRecordsPerUser = 30;				
		}
		else if(iMemType==6)
		{
			iTotalRecordsPerUser = 40;				
		}
		else if(iMemType==7)
		{
			iTotalRecordsPerUser = 80;				
		}
		
		return iTotalRecordsPerUser;
	}
	
	/**
	 * Records are 8 bytes each and numbered from 1, with record n at offset (n-1)*8. The output
	 * starts with records index+1 through total, then records 1 through index; for example, total
	 * 5 with index 2 gives the order 3, 4, 5, 1, 2. sValue must hold at least total*8 bytes, and
	 * output bytes past that point stay 0.
	 */
	private byte[] rebuildFullValue(int iTotalRecordsPerUser, int iPerson_index, byte[] sValue)
	{
		byte[] aReturn = new byte[sValue.length];
		
		int iCount = -1;
		for(int i=(iPerson_index+1); i<=iTotalRecordsPerUser; i++)
		{
			iCount++;
			aReturn[iCount*8+0] = sValue[(i-1) * 8 + 0];
			aReturn[iCount*8+1] = sValue[(i-1) * 8 + 1];
			aReturn[iCount*8+2] = sValue[(i-1) * 8 + 2];
			aReturn[iCount*8+3] = sValue[(i-1) * 8 + 3];
			aReturn[iCount*8+4] = sValue[(i-1) * 8 + 4];
			aReturn[iCount*8+5] = sValue[(i-1) * 8 + 5];
			aReturn[iCount*8+6] = sValue[(i-1) * 8 + 6];
			aReturn[iCount*8+7] = sValue[(i-1) * 8 + 7];
		}
		
		for(int i=1; i<=iPerson_index; i++)
		{
			iCount++;
			aReturn[iCount*8+0] = sValue[(i-1) * 8 + 0];
			aReturn[iCount*8+1] = sValue[(i-1) * 8 + 1];
			aReturn[iCount*8+2] = sValue[(i-1) * 8 + 2];
			aReturn[iCount*8+3] = sValue[(i-1) * 8 + 3];
			aReturn[iCount*8+4] = sValue[(i-1) * 8 + 4];
			aReturn[iCount*8+5] = sValue[(i-1) * 8 + 5];
			aReturn[iCount*8+6] = sValue[(i-1) * 8 + 6];
			aReturn[iCount*8+7] = sValue[(i-1) * 8 + 7];			
		}
		
		return aReturn;
	}
	
	public WTValues parseValuesHexData(Object aHeader, byte[] sValue)
	{
		WTValues aReturn = new WTValues();
		WTRecord aRecord;
		
		// Any other header type skips decoding and returns an empty WTValues rather than null.
		if(aHeader instanceof WTHeader)
		{
			int iMemType = ((WTHeader) aHeader).getMemType();
			int iBaseYear = ((WTHeader) aHeader).getBaseYear();
			int iPerson_index = ((WTHeader) aHeader).getPersonIndex( ((WTHeader) aHeader).geCurrentUser() );
			boolean iFull = ((WTHeader) aHeader).getPersonFull( ((WTHeader) aHeader).geCurrentUser() );
			int iTempRecords = 0;
			// When memory is not full, this copy is decoded as it is, and only its first index
			// records are read.
			byte[] aTempValue = sValue.clone();
			try
			{
				if(iMemType==0)
				{
					int iTotalRecordsPerUser = 99;
					// When memory is full, every slot is decoded, reordered so that the slot after
					// the write index comes first.
					if(iFull)
					{
						iTempRecords = iTotalRecordsPerUser;
						aTempValue = rebuildFullValue(iTempRecords, iPerson_index, sValue);
					}
					else
					{
						iTempRecords = iPerson_index;
					}
				}
				else if(iMemType==1)
				{
					int iTotalRecordsPerUser = 90;
					if(iFull)
					{
						iTempRecords = iTotalRecordsPerUser;
						aTempValue = rebuildFullValue(iTempRecords, iPerson_index, sValue);
					}
					else
					{
						iTempRecords = iPerson_index;
					}
				}
				else if(iMemType==2)
				{
					int iTotalRecordsPerUser = 60;
					if(iFull)
					{
						iTempRecords = iTotalRecordsPerUser;
						aTempValue = rebuildFullValue(iTempRecords, iPerson_index, sValue);
					}
					else
					{
						iTempRecords = iPerson_index;
					}
				}
				else if(iMemType==3)
				{
					int iTotalRecordsPerUser = 48;
					if(iFull)
					{
						iTempRecords = iTotalRecordsPerUser;
						aTempValue = rebuildFullValue(iTempRecords, iPerson_index, sValue);
					}
					else
					{
						iTempRecords = iPerson_index;
					}					
				}
				else if(iMemType==4)
				{
					int iTotalRecordsPerUser = 60;
					if(iFull)
					{
						iTempRecords = iTotalRecordsPerUser;
						aTempValue = rebuildFullValue(iTempRecords, iPerson_index, sValue);
					}
					else
					{
						iTempRecords = iPerson_index;
					}					
				}
				else if(iMemType==5)
				{
					int iTotalRecordsPerUser = 30;
					if(iFull)
					{
						iTempRecords = iTotalRecordsPerUser;
						aTempValue = rebuildFullValue(iTempRecords, iPerson_index, sValue);
					}
					else
					{
						iTempRecords = iPerson_index;
					}					
				}
				else if(iMemType==6)
				{
					int iTotalRecordsPerUser = 40;
					if(iFull)
					{
						iTempRecords = iTotalRecordsPerUser;
						aTempValue = rebuildFullValue(iTempRecords, iPerson_index, sValue);
					}
					else
					{
						iTempRecords = iPerson_index;
					}					
				}
				else if(iMemType==7)
				{
					int iTotalRecordsPerUser = 80;
					if(iFull)
					{
						iTempRecords = iTotalRecordsPerUser;
						aTempValue = rebuildFullValue(iTempRecords, iPerson_index, sValue);
					}
					else
					{
						iTempRecords = iPerson_index;
					}					
				}
				
				
				// An unknown memory type leaves the count at 0, which gives an empty result.
				for(int i=0; i<iTempRecords; i++)
				{
					try
					{
						aRecord = new WTRecord();
						
						int iHeight12Byte = aTempValue[i * 8 + 5] & 0xFF;
						int iHeight34Byte = (aTempValue[i * 8 + 4] & 0x3F)*256;
			
						int iHeight = iHeight12Byte + iHeight34Byte;
									
						// Bytes 6 and 7 hold a 14-bit big-endian weight: the low 6 bits of byte 6
						// times 256, plus byte 7. For example, 0x01 and 0x2C give 300.
						int iWeight12Byte = aTempValue[i * 8 + 7] & 0xFF;
						int iWeight34Byte = (aTempValue[i * 8 + 6] & 0x3F)*256;
						
						int iWeight = iWeight12Byte + iWeight34Byte;
						
						// The low nibble of byte 0 is the month. Bits 4 to 6 of the same byte are
						// a year offset, used only when there is a base year.
						int iMonth = aTempValue[i * 8 +0] & 0xF;
						String sMonth;
						if(iMonth < 10)
						{
							sMonth = "0" + iMonth;
						}
						else
						{
							sMonth = new StringBuilder().append(iMonth).toString();
						}
						
						int iDay = aTempValue[i * 8 +1] & 0xFF;
						String sDay;
						if(iDay < 10)
						{
							sDay = "0" + iDay;
						}
						else
						{
							sDay = new StringBuilder().append(iDay).toString();
						}
						
						int iYear;
						// With a base year, the year is 2000 + base + offset; for example, base 15
						// and offset 2 give 2000+17.
						if(iBaseYear>0)
						{
							int iTemp = 0;								
							iTemp = (aTempValue[i * 8 +0]>>4)&0x07;
							iYear = (iBaseYear+2000)+iTemp;
						}
						else
						{
							// Without a base year, the month and day are set on the current date;
							// if that lands later than now, the reading is counted as last year's.
							Calendar c = Calendar.getInstance();
							c.set(Calendar.MONTH, iMonth-1);
							c.set(Calendar.DAY_OF_MONTH, iDay);
							
							if(c.getTimeInMillis()>Calendar.getInstance().getTimeInMillis())
							{
								iYear = Calendar.getInstance().get(Calendar.YEAR)-1;
							}
							else
							{
								iYear = Calendar.getInstance().get(Calendar.YEAR);
							}
						}
						
								
						// Bit 7 of byte 2 is a PM flag, and the low nibble is a 12-hour clock
						// hour. PM 3 becomes 15, AM 12 becomes 0, and PM 12 stays 12.
						int iAmPm = (aTempValue[i * 8 + 2]>>4)&0x08;
						int iHour = aTempValue[i * 8 + 2] & 0x0F;										
						aRecord.setDate(new StringBuilder().append(iYear).append(sMonth).append(sDay).toString());
						if(iAmPm == 0x08)
						{
							if(iHour != 12)	iHour = iHour + 12;
						}
						else if(iAmPm == 0x00)
						{
							if(iHour==12) iHour = 0;
						}
			
						String sHour;
						if(iHour < 10)
						{
							sHour = "0" + iHour;
						}
						else
						{
							sHour = new StringBuilder().append(iHour).toString();
						}
									
						// The byte is read without masking, so a value of 0x80 or more is negative
						// and fails the minute check below.
						int iMin = aTempValue[i * 8 + 3];
						String sMin;
						if(iMin < 10)
						{
							sMin = "0" + iMin;
						}
						else
						{
							sMin = new StringBuilder().append(iMin).toString();
						}
						
						// One out-of-range field drops every record, because the whole call
						// returns null.
						if(iHour<0 || iHour>24)
							return null;
						if(iMin<0 || iMin>60)
							return null;						
						if(iYear<2010 || iYear>2050)
							return null;
						if(iMonth<0 || iMonth>12)
							return null;						
						if(iDay<0 || iDay>31)
							return null;						
						
						aRecord.setTime(new StringBuilder().append(sHour).append(":").append(sMin).toString());
						// The raw 14-bit count is stored without scaling.
						aRecord.setWeightKG(iWeight);
						aReturn.addRecord(aRecord);
					}
					catch(Exception ex)
					{
						// Any exception while decoding, such as a read past the end of the array,
						// also discards all records.
						ex.printStackTrace();
						aReturn = null;
						break;
					}
				}
			}
			catch(Exception eee)
			{
				eee.printStackTrace();
				aReturn = null;
			}

		}
		
		return aReturn;
	}
	
	/**
	 * Maps the high nibble and then the low nibble through HEXES into two uppercase characters.
	 */
	public static String getHex( byte raw ) {
		final StringBuilder hex = new StringBuilder( 2 );
	    hex.append( HEXES.charAt( ( raw & 0xF0 ) >> 4 ) )
	    .append( HEXES.charAt( ( raw & 0x0F ) ) );
	    return hex.toString();
	}
	
	/**
	 * Converts only the first iLength bytes; a null array gives null.
	 */
	public static String getHex( byte[] raw , int iLength) {
		if (raw != null) {
		    final StringBuilder hex = new StringBuilder( 2 * iLength );
		    for ( int i = 0; i < iLength; i++ )
		      hex.append( HEXES.charAt( ( raw[i] & 0xF0 ) >> 4 ) )
		      .append( HEXES.charAt( ( raw[i] & 0x0F ) ) );
		    return hex.toString();
		  }
		  return null;
	}
	
	/**
	 * Reads two characters per byte and ignores a trailing odd character; a single bad pair makes
	 * the whole result null.
	 */
	public static byte[] getStringHexToByte(String strValue)
	{
		byte[]  byteData;
		int intCounts = strValue.length()/2;
		byteData = new byte[intCounts];
		String strHex;
		int intHex;
		
		for(int intI=0; intI<intCounts; intI++)
		{
			try
			{
				strHex = strValue.substring(0, 2);
				strValue = strValue.substring(2);
				intHex = Integer.parseInt(strHex, 16);
				if(intHex > 128)
				intHex = intHex - 256;
				
				byteData[intI] = (byte) intHex; 
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				byteData = null;
				break;
			}

		}
		
		return byteData;
	}

}
