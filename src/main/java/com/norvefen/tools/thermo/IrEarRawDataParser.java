/*
 * Decodes raw byte blocks into temperature records. A caller first parses the header block to get
 * a start slot, then passes that slot and the values block to parseValuesHexData. That method
 * walks up to twelve 2-byte slots as a ring, beginning at the start slot, and stops at a 0xFF
 * marker byte. The hex helpers convert between text and bytes for the demo in main. getInstance
 * returns a new parser on each call, and the parser holds no state.
 */
package com.norvefen.tools.thermo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class IrEarRawDataParser {
	
	static final String HEXES = "0123456789ABCDEF";
	
	private IrEarRawDataParser()
	{
		
	}
	
	public static IrEarRawDataParser getInstance()
	{
		return new IrEarRawDataParser();
	}
	
	/**
	 * Keeps only the low nibble of byte 31, so the start slot is 0 to 15. An array shorter than 32
	 * bytes throws, and the catch turns the result into null.
	 */
	public IrEarHeader parseHeaderHexData(byte[] sValue)
	{
		IrEarHeader aHeader = new IrEarHeader();
		try
		{
			int iFirstRecords = sValue[31] & 0x0F;
			System.out.println("index = " + iFirstRecords );
			aHeader.setFirstRecord(iFirstRecords);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			aHeader = null;
		}
		
		return aHeader;
	}
	
	
	public IrEarValues parseValuesHexData(int iFirstRecord, byte[] sValue)
	{
		IrEarValues aReturn = new IrEarValues();
		
		// The values block has 12 slots; slot i occupies bytes (i+1)*2 and (i+1)*2+1, so slot 0
		// begins at byte 2.
		int iTotalRecords = 12;
		boolean bEnd = false;
		// The first pass runs from the start slot down to slot 0. With start slot 2, the full
		// order is 2, 1, 0, and then 11, 10, ... 3 in the second pass.
		for(int i=iFirstRecord; i>=0; i--)
		{
			try
			{
				int first = (i+1)*2;
				int l = (i+1)*2+1;
				byte[] x = subbytes(sValue, first, l);
				int iTemp = x[0] & 0xff;
				// Only the high byte is tested. A 0xFF there marks the end of stored data and also
				// prevents the second pass.
				if(iTemp == 255)
					bEnd = true;
				
				if(!bEnd)
				{
					byte[] aTemp = subbytes(sValue, (i+1)*2, (i+1)*2+2);
					IrEarRecord aRecord = decodeOneRecord(aTemp);
					aReturn.addRecord(aRecord);
				}
				else
				{
					//0xFFFF End
					break; 
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				// An index past the end of the array lands here, and the method returns whatever
				// it has decoded so far.
				return aReturn;
			}
		}
		
		//index=11 => iTotalRecords-1
		if(!bEnd && iFirstRecord>=0)
		{
			for(int i=iTotalRecords-1; i>iFirstRecord; i--)
			{
				try
				{
					if((subbytes(sValue, (i+1)*2, (i+1)*2+1)[0] & 0xff)== 255)
						bEnd = true;
					
					if(!bEnd)
					{
						byte[] aTemp = subbytes(sValue, (i+1)*2, (i+1)*2+2);
						IrEarRecord aRecord = decodeOneRecord(aTemp);
						aReturn.addRecord(aRecord);
					}
					else
					{
						//0xFFFF End
						break; 
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					break;
				}
			}
		}
		
		return aReturn;
	}
	
	/**
	 * Reads the two bytes as a big-endian unsigned count of hundredths and rounds half-up to one
	 * decimal. For example, bytes 0x0E and 0x48 give 3656, then 36.56, then 36.6. Returns null
	 * unless it gets exactly two bytes.
	 */
	private IrEarRecord decodeOneRecord(byte[] aTemp)
	{
		IrEarRecord aRecord;
		if(aTemp.length != 2)
		{
			aRecord = null;
		}
		else
		{
			aRecord = new IrEarRecord();
			try
			{
				float aTemp2 = Float.parseFloat( new BigDecimal((aTemp[0] & 0x000000FF)*256 + (aTemp[1] & 0x000000FF)).divide(new BigDecimal(100)).setScale(1, RoundingMode.HALF_UP).toString());
				aRecord.setThermo(aTemp2);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				aRecord = null;
			}
		}
		return aRecord;
	}
	
	/**
	 * Runs a demo on a fixed hex dump. The header keeps 64 hex characters after skipping the first
	 * 16, and the values drop the first 16 and the last 32. Each decoded temperature is then
	 * printed.
	 */
	public static void main(String[] argv)
	{
		String sHeader = "FA5AF1F2FA5AF3F402FF09FD09C409DF0A3B0AA70A370A320AB60A4E0A410A700AA5FFFFFFFF0002F5A5F5F6F5A5F7F8";
		String sValues = "FA5AF1F2FA5AF3F402FF09FD09C409DF0A3B0AA70A370A320AB60A4E0A410A700AA5FFFFFFFF0002F5A5F5F6F5A5F7F8";
		
		sHeader = sHeader.substring(16);
		sHeader = sHeader.substring(0, 64);
		
		System.out.println(sHeader);
		
		sValues = sValues.substring(16);
		sValues = sValues.substring(0, sValues.length()-32);
		
		
		IrEarRawDataParser aParser = getInstance();
		IrEarValues aValue = new IrEarValues();
		
		try
		{
			IrEarHeader aHeader = aParser.parseHeaderHexData( getStringHexToByte(sHeader) );
			aValue = aParser.parseValuesHexData(aHeader.getFirstRecord(), getStringHexToByte(sValues));
			
			ArrayList<IrEarRecord> aList = aValue.getRecordList();
			for(IrEarRecord aTemp : aList)
			{
				System.out.println(aTemp.getThermo());
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		
	}
	
	/**
	 * Maps the high nibble and then the low nibble through HEXES, so the byte -1 becomes "FF".
	 */
	public static String getHex( byte raw ) {
		final StringBuilder hex = new StringBuilder( 2 );
	    hex.append( HEXES.charAt( ( raw & 0xF0 ) >> 4 ) )
	    .append( HEXES.charAt( ( raw & 0x0F ) ) );
	    return hex.toString();
	}
	
	/**
	 * Converts the first iLength bytes to uppercase hex. An iLength larger than the array throws,
	 * and a null array gives null.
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
	 * Takes two characters at a time, so a trailing odd character is ignored, and any non-hex pair
	 * makes the whole result null. For example, "FF" parses to 255, which is shifted to -1 before
	 * the cast.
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
	
	
	/**
	 * Copies from srcBegin to the end of the array.
	 */
	public static byte[] subbytes(byte[] source, int srcBegin) {
	    return subbytes(source, srcBegin, source.length);
	}

	/**
	 * srcEnd is exclusive. If srcEnd is below srcBegin, NegativeArraySizeException is thrown;
	 * bounds outside the source throw from System.arraycopy.
	 */
	public static byte[] subbytes(byte[] source, int srcBegin, int srcEnd) {
	    byte destination[];

	    destination = new byte[srcEnd - srcBegin];
	    getBytes(source, srcBegin, srcEnd, destination, 0);

	    return destination;
	}

	public static void getBytes(byte[] source, int srcBegin, int srcEnd, byte[] destination, int dstBegin) {
	    System.arraycopy(source, srcBegin, destination, dstBegin, srcEnd - srcBegin);
	}

}
