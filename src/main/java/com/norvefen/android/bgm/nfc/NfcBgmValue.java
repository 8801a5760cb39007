/*
 * Reads blood glucose records from an ISO 15693 (NfcV) tag, puts ring-buffered records back into
 * storage order, and decodes each 6-byte record into a BGRecord. getDataObject gathers raw tag
 * memory through repeated multi-block reads, then passes it to parseValuesHexData. That method
 * rotates the buffer around the given offset and calls decodeOneRecord per record. Decoding and
 * the byte helpers (subbytes, getHex) keep no state between calls. A single shared instance comes
 * from getInstance.
 */
package com.norvefen.android.bgm.nfc;

import android.nfc.Tag;
import android.nfc.tech.NfcV;

import com.galvevo.android.tools.HexToInteger;
import com.norvefen.tools.bg.BGRecord;

import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class NfcBgmValue {
	static final String HEXES = "0123456789ABCDEF";
	private static NfcBgmValue aInstance = null;
	private byte[] allData = new byte[1024];
	
	private NfcBgmValue() {}
	/**
	 * Creates the shared instance on the first call and returns the same one afterwards.
	 */
	public static NfcBgmValue getInstance()
	{
		if(aInstance==null)
		{
			aInstance=new NfcBgmValue();
		}
		return aInstance;
	}
	
	public String getUUID(Tag aTag)
	{
		return HexToInteger.getHexToString(aTag.getId());
	}
	
	/**
	 * Catches every failure internally, so a failed read returns an empty list.
	 */
	public ArrayList<BGRecord> getDataObject(NfcV aTag,int iRecords,int iOffSet) throws Exception{
		// ISO 15693 read multiple blocks: flags, command, 2-byte block address, block count - 1
		byte[] ReadSigleBlockCommand = new byte[] {
	        (byte)0x0A,(byte)0x23,  (byte)0,0,   (byte)(0x01)
	    };
		
		ArrayList<BGRecord> aReturn=new ArrayList<BGRecord>();
		try{
			// One read per 32-block window. For 100 records: 600/128 = 4, plus 4, gives 8 reads.
			int iRFSectorSize = (iRecords*6/128)+4;
			// The count byte is blocks minus one, so 0x1F asks for 32 blocks per read.
			ReadSigleBlockCommand[4] = (byte)(0x1F);
			
			byte[] aBF=new byte[4000];
			int iLength=0;
			for(int j=0;j<iRFSectorSize;j++){
				// The start block advances by 32 per read. The low byte of the address goes first
				// (index 2) and the high byte second.
				byte[] w=wrap((short)(j*32));
				ReadSigleBlockCommand[2] = w[1];
		        ReadSigleBlockCommand[3] = w[0];
				byte[] response = aTag.transceive(ReadSigleBlockCommand);
				// skip the response flags byte
				for(int k=1;k<response.length;k++)
				{
					aBF[iLength]=response[k];
					iLength++;
				}
			}
			// The first 288 collected bytes are dropped, and records are parsed from the
			// remainder.
			aReturn=parseValuesHexData(iRecords,iOffSet,subbytes(aBF,288));
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return aReturn;
	}
	
	private byte[] wrap(short s)
	{
	    byte[] bytes = ByteBuffer.allocate(2).putShort(s).array();
	    return bytes;
	}
	
	private byte convert1Byte(short s) 
	{
		byte[] bytes = ByteBuffer.allocate(1).putShort(s).array();
		return bytes[0];
	}
	
	/**
	 * Each record is 6 bytes. iOffsets is the record index where the oldest entry starts. For 3
	 * records with offset 1, bytes 6..17 become 0..11 and bytes 0..5 become 12..17, giving record
	 * order 1, 2, 0.
	 */
	public ArrayList<BGRecord> parseValuesHexData(int iRecords,int iOffsets,byte[] sValue)
	{
		ArrayList<BGRecord> aReturn=new ArrayList<BGRecord>();
		
		int iNewOffsets = 0;
		byte[] sReindexValue;
		if(iOffsets>0)
		{
			iNewOffsets=(iRecords*6)-(iOffsets*6);
			sReindexValue=new byte[iRecords*6];
			for(int i=0;i<(iNewOffsets);i++)
			{
				sReindexValue[i]=sValue[(iOffsets*6)+i];
			}
		}else
		{
			sReindexValue=subbytes(sValue,0,(iRecords*6));
		}
		
		try
		{
			// move the wrapped-around records behind the older ones
			for(int i=0;i<iOffsets;i++){
				sReindexValue[(i*6)+iNewOffsets]=sValue[i*6];
		    	sReindexValue[(i*6)+iNewOffsets+1]=sValue[(i*6)+1];
		    	sReindexValue[(i*6)+iNewOffsets+2]=sValue[(i*6)+2];
		    	sReindexValue[(i*6)+iNewOffsets+3]=sValue[(i*6)+3];
		    	sReindexValue[(i*6)+iNewOffsets+4]=sValue[(i*6)+4];
		    	sReindexValue[(i*6)+iNewOffsets+5]=sValue[(i*6)+5];
			}
			
			for(int i=0;i<iRecords;i++){
		    	// Null results from decodeOneRecord are still added to the list.
		    	BGRecord aRecord=decodeOneRecord(subbytes(sReindexValue,i*6,(i*6)+6));
		    	aReturn.add(aRecord);
		    }
		}catch(Exception ee){
			ee.printStackTrace();
		}
		return aReturn;
	}
	
	/**
	 * Bit layout: byte 0 holds the PM flag (bit 7) and years past 2000. Byte 1 holds the month
	 * (high nibble) and the 12-hour hour. Byte 2 is the day. Byte 3 holds ACPC (top 2 bits) and
	 * the minute. Bytes 4 (low nibble) and 5 form a 12-bit mg/dL value. Returns null on the wrong
	 * length or on any failure.
	 */
	private BGRecord decodeOneRecord(byte[] iByte){
		BGRecord aRecord=null;
		if(iByte.length!=6){
			return null;
		}else{
			aRecord= new BGRecord();
			try
			{
				int iAMPM= (iByte[0]>>7)&0x01;
				int iYear= iByte[0]&0x7F;
		    	int iMonth= (iByte[1]>>4)&0x0F;
		    	
		    	int iHour= iByte[1]&0x0F;
		    	
		    	String sMonth;
		    	if(iMonth<10)
		    	{
		    		sMonth="0"+iMonth;
		    	}else
		    	{
		    		sMonth=""+iMonth;
		    	}
		    	String sDay;
		    	int iDay= iByte[2];
		    	if(iDay<10)
		    	{
		    		sDay="0"+iDay;
		    	}else
		    	{
		    		sDay=""+iDay;
		    	}
		    	int iACPC= (iByte[3]>>6)&0x03;
		    	
				int iHighG=(int)iByte[4]&0x0F;
				int iLowG=iByte[5];
				// Undoes sign extension, so 0xB4 reads as 180, not -76.
				if(iLowG<0)
					iLowG=256+iLowG;
				
		    	int iG= iHighG*256+iLowG;
		    	
		    	int iMin=iByte[3]&0x3F;
		    	String sMin;
		    	if(iMin<10)
		    	{
		    		sMin="0"+iMin;
		    	}else
		    	{
		    		sMin=""+iMin;
		    	}
		    	
		    	// 12-hour clock to 24-hour clock
		    	if(iAMPM==0)
		    	{
		    		// 12 AM becomes hour 0, and 3 PM becomes 15.
		    		if(iHour==12)
		    			iHour=0;
		    	}else if(iAMPM==1){
		    		if(iHour!=12)
		    			iHour=iHour+12;
		    	}
		    	String sHour;
		    	if(iHour<10)
		    	{
		    		sHour="0"+iHour;
		    	}else
		    	{
		    		sHour=""+iHour;
		    	}
		    	iYear=2000+iYear;
		    	aRecord.setDate(iYear+sMonth+sDay);
		    	aRecord.setTime(sHour+":"+sMin);
		    	aRecord.setMGDL(iG);
		    	// US locale keeps a dot separator so parseFloat accepts the text. Rounds to one
		    	// decimal, so 100 mg/dL gives 5.555… and then 5.6.
		    	DecimalFormat decimalFormat = (DecimalFormat)NumberFormat.getNumberInstance(Locale.US);
				decimalFormat.applyPattern("#.#");
				aRecord.setMMOL(Float.parseFloat(decimalFormat.format(iG / 18.0f)));
		    	aRecord.setACPC(iACPC);
		    	
			}catch(Exception ex)
			{
				ex.printStackTrace();
				aRecord=null;
			}
		}
		return aRecord;
	}
	
	/**
	 * High nibble first, so 0xA5 gives "A5".
	 */
	public static String getHex(byte raw) {
        final StringBuilder hex = new StringBuilder(2);
        hex.append(HEXES.charAt((raw & 0xF0) >> 4)).append(
                HEXES.charAt((raw & 0x0F)));
        return hex.toString();
    }

	public static String getHex(byte[] raw, int iLength) {
        if (raw != null) {
            final StringBuilder hex = new StringBuilder(2 * iLength);
            for (int i = 0; i < iLength; i++) {
                hex.append(HEXES.charAt((raw[i] & 0xF0) >> 4)).append(
                        HEXES.charAt((raw[i] & 0x0F)));
            }
            return hex.toString();
        }
        return null;
    }
	
	public static byte[] subbytes(byte[] source, int srcBegin) {
		return subbytes(source, srcBegin, source.length);
	}

	/**
	 * srcEnd is exclusive. System.arraycopy throws if the range falls outside source.
	 */
	public static byte[] subbytes(byte[] source, int srcBegin, int srcEnd) {
		byte destination[];

		destination = new byte[srcEnd - srcBegin];
		getBytes(source, srcBegin, srcEnd, destination, 0);

		return destination;
	}
	
	public static void getBytes(byte[] source, int srcBegin, int srcEnd, byte destination[], int dstBegin) {
		System.arraycopy(source, srcBegin, destination, dstBegin, srcEnd- srcBegin);
	}

}
