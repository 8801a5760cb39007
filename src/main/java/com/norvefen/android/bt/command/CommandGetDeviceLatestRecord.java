/*
 * Fetches the latest stored record from a device over Bluetooth by queuing two text commands,
 * "BT:9" and then "BT:" plus a user zone, and collecting the reply one byte at a time into a
 * 2100-byte buffer. Once more than 287 bytes have arrived and the last two are 0xF7 then 0xF8, the
 * bytes received so far are posted to the callback handler with what 2026. If the timeout comes
 * first, handleTimeout posts either the partial data or a bare timeout message. The static helpers
 * turn a posted byte array into a header object and then into the last BP or BG record.
 * handleTimeout posts through mCallBackHandler directly, so a handler must be set before a timeout
 * fires.
 */
package com.norvefen.android.bt.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galvevo.android.tools.ByteUtils;
import com.norvefen.android.bt.BTInfo;
import com.norvefen.tools.DataFormatException;
import com.norvefen.tools.HeadDataParser;
import com.norvefen.tools.bg.BGHeader;
import com.norvefen.tools.bg.BGRawDataParser;
import com.norvefen.tools.bg.BGValues;
import com.norvefen.tools.bp.BPHeader;
import com.norvefen.tools.bp.BPRawDataParser;
import com.norvefen.tools.bp.BPValues;

import java.util.Arrays;

public class CommandGetDeviceLatestRecord extends BTCommands{
	protected static final String TAG = "H&L-BaseLib-BlueTooth";
    protected static final boolean D = true;
	
    protected boolean bRun = false;
	/**
	 * Count of bytes received so far; it keeps rising past the buffer size, so bytes after the
	 * 2100th are counted but not stored.
	 */
	protected int iDataLength = 0;
	protected byte[] byteData = null;
	
	public CommandGetDeviceLatestRecord(String sUserZone){
		BTCommand aCmd1 = new BTCommand();
		aCmd1.setCommandString("BT:9".getBytes());
		aCmd1.setDelayTime(1800);
		addCommand(aCmd1);
		
		BTCommand aCmd2 = new BTCommand();
		// The second command sits at list index 1, and both setUserZone and the auto-fetch path in
		// getData rewrite that slot.
		aCmd2.setCommandString(("BT:"+sUserZone).getBytes());
		addCommand(aCmd2);
		
		setTimeout(5000);
		
		initData();
		
	}
	
	public CommandGetDeviceLatestRecord(){
		// Defaults to user zone "0", which produces the command "BT:0".
		this("0");
	}
	
	public void setUserZone(String sUserZone){
		// Requires the command list to still hold both commands; the zone string is appended as
		// given, so "2" yields "BT:2".
		BTCommand aCmd2 = getCommandList().get(1);
		aCmd2.setCommandString(("BT:"+sUserZone).getBytes());
	}
	
	private void initData(){
		bRun = false;
		iDataLength = 0;
		byteData = new byte[2100];
	}
	
	@Override
	public boolean isDataTransferingCompleted() {
		return bFinished;
	}

    /**
     * Parses the header out of the buffered bytes and returns its current user; a header that is
     * not a BPHeader gives 0.
     */
    private int getDeviceCurrentUser(byte[] byteData){

        Object aObject = parseHeaderHexData(byteData);

        int iUser = 0;

        if (aObject instanceof BPHeader) {
            BPHeader aBPHeader = (BPHeader)aObject;
            iUser = aBPHeader.getCurrentUser();
        }

        return iUser;

    }
    /**
     * When true, getData replaces the second command with one for the user reported in the device
     * header, overriding the zone given to the constructor or setUserZone.
     */
    private boolean bAutoFetchDataAccrodingToDeviceCurrentUser = false;
    public void setFectDataAccordingToDeviceCurrentUser(boolean bTB) {
        bAutoFetchDataAccrodingToDeviceCurrentUser = bTB;
    }
    public boolean getFectDataAccordingToDeviceCurrentUser(){
        return bAutoFetchDataAccrodingToDeviceCurrentUser;
    }
	@Override
	public void getData(int iData) {
			
			iDataLength ++;
			
			// Once the buffer is full, later bytes are neither stored nor checked, so the end
			// marker below can no longer match.
			if (iDataLength<=byteData.length) {
		        byteData[iDataLength-1] = (byte)iData;

                if(bAutoFetchDataAccrodingToDeviceCurrentUser) {
                    // Runs once, when the 30th byte arrives, by which point the bytes read by
                    // parseHeaderHexData (the slice bounded by 8 and 24) are in the buffer.
                    if (iDataLength == 30) {
                        int iCurrentUser = getDeviceCurrentUser(byteData);
                        // Removing index 1 and appending puts the new "BT:<user>" command back in
                        // second position, provided the list held exactly two commands.
                        aCommandList.remove(1);
                        BTCommand aCmd2 = new BTCommand();
                        aCmd2.setCommandString(("BT:" + iCurrentUser).getBytes());
                        addCommand(aCmd2);
                    }
                }

		        // An 0xF7 0xF8 pair within the first 287 bytes does not end the transfer, and
		        // bFinished keeps the result from being posted twice.
		        if (iDataLength>287 && !bFinished) {
		        	if ((byte)iData == (byte)0xF8 && byteData[iDataLength-2] == (byte)0xF7) {
						if (mCallBackHandler  != null) {
				     		Message aMessage = mCallBackHandler.obtainMessage(2026, 1, -1);
				     		
				     		Bundle aBundle = new Bundle();
				     		// The copy is trimmed to the bytes actually received, e.g. 300 bytes
				     		// rather than the whole 2100-byte buffer.
				     		aBundle.putByteArray("Data", Arrays.copyOf(byteData, iDataLength));
				     		aBundle.putParcelable("BTInfo", this.aBTInfo);
				     		
				     		aMessage.setData(aBundle);
				     		
				     		mCallBackHandler.sendMessage(aMessage);
			     		}
		        		
		        		bFinished = true;
		        	}
		        }
			}
		
	}

	@Override
	public void setCallBackHandler(Handler aHandler) {
         mCallBackHandler = aHandler;
	}

	@Override
	public void handleTimeout() {
		if (!bFinished) {
			
			// More than 40 bytes covers everything before offset 40, where record data starts, so
			// partial data is posted as what 2001 with arg1 overwritten from 1 to 1001; otherwise
			// what 2027 carries only the BTInfo.
			if (iDataLength>40) {
		     		Message aMessage = mCallBackHandler.obtainMessage(2001, 1, -1);
		     		aMessage.arg1 = 1001;
		     		
		     		Bundle aBundle = new Bundle();
		     		aBundle.putByteArray("Data", Arrays.copyOf(byteData, iDataLength));
		     		aBundle.putParcelable("BTInfo", this.aBTInfo);
		     		
		     		aMessage.setData(aBundle);
		     		
		     		mCallBackHandler.sendMessage(aMessage);

		     		bFinished = true;
			}
			else {
				//command timeout
				Message aMessage = mCallBackHandler.obtainMessage(2027, 1, -1);

	     		Bundle aBundle = new Bundle();
	     		aBundle.putParcelable("BTInfo", this.aBTInfo);
	     		
	     		aMessage.setData(aBundle);
	     		
	     		mCallBackHandler.sendMessage(aMessage);
	     		
	     		bFinished = true;
			}
			
			
		}
	}

	@Override
	public void handleException(Object aExceptionObject) {
		
	}
	
	/**
	 * Returns the last entry of the record list parsed from a header and a full reply, or null
	 * when the header is neither BP nor BG, when parsing throws DataFormatException (which is only
	 * logged), or when no records were parsed.
	 */
	public static Object getLatestRecords(Object aHeader, byte[] byteData) {
		
		Object aReturn = null;
		
		if (aHeader instanceof BPHeader) {
			//----- BP
			

	        BPRawDataParser aBPRawDataParser = BPRawDataParser.getInstance();
	        BPValues aBPValues = null;
	        
	        try {
	        	// BP record data is taken from offset 40 up to eight bytes before the end of the
	        	// reply.
	        	aBPValues = aBPRawDataParser.parseValuesHexData((BPHeader)aHeader, ByteUtils.subbytes(byteData, 40, byteData.length-8));
			} catch (DataFormatException e) {
					Log.e(TAG, e.getErrorMessage());
			}
			
			
			if (aBPValues != null) {
				if (aBPValues.getRecordList() != null && aBPValues.getRecordList().size()>0) {
					aReturn = aBPValues.getRecordList().get(aBPValues.getRecordList().size() -1);
				}
			}
			
		}
		else if (aHeader instanceof BGHeader) {
			//----- BG
			BGRawDataParser aBGRawDataParser = BGRawDataParser.getInstance();
			BGValues aBGValues = null;
			
			try {
				// BG record data is six bytes per record starting at offset 40, so a header
				// reporting 5 records selects the slice from 40 to 70.
				aBGValues = aBGRawDataParser.parseValuesHexData((BGHeader)aHeader, ByteUtils.subbytes(byteData, 40, 40+((BGHeader)aHeader).getRecords()*6));
			} catch (DataFormatException e) {
					Log.e(TAG, e.getErrorMessage());
			}
			
			
			if (aBGValues != null) {
				if (aBGValues.getRecordList().size()>0) {
					int iLastIndex = aBGValues.getRecordList().size() -1;
					aReturn = aBGValues.getRecordList().get(iLastIndex);
				}
			}
			
		}
		
		return aReturn;
	}
	
	public static Object parseHeaderHexData(byte[] byteData){
		HeadDataParser aParser = HeadDataParser.getInstance();
		// The header is read from the slice bounded by offsets 8 and 24, and callers branch on the
		// type of the returned object.
		Object aHeader = aParser.parseHeaderHexData(ByteUtils.subbytes(byteData, 8, 24));
		return aHeader;
	}
	
	@Override
	public void setBTInfo(BTInfo aInfo) {
		aBTInfo = aInfo;
	}

	@Override
	public BTInfo getBTInfo() {
		return aBTInfo;
	}
	
}
