/*
 * Downloads all stored records from a device: it queues "BT:9" and then "BT:" plus a user zone,
 * buffers up to 2100 reply bytes, and posts the whole reply with what 2001 and arg1 1001 once more
 * than 287 bytes have arrived and the last two are 0xF7 then 0xF8. At the 25th byte it inspects
 * the user-zone byte at offset 8. It then either adopts the device's current user and rewrites the
 * second command, or overwrites that byte with the zone that was requested. On timeout it posts
 * the partial data if more than 40 bytes arrived, otherwise what 6. Static parsers turn the posted
 * bytes into a header and a full values object.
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
import com.norvefen.tools.bp.BPHeader;
import com.norvefen.tools.bp.BPRawDataParser;

import java.util.Arrays;

public class CommandGetDeviceRecords extends BTCommands{
	protected static final String TAG = "H&L-BaseLib-BlueTooth";
    protected static final boolean D = true;
	
    protected boolean bRun = false;
	protected int iDataLength = 0;
	protected byte[] byteData = null;
	
	public CommandGetDeviceRecords(String sUserZone){
		BTCommand aCmd1 = new BTCommand();
		aCmd1.setCommandString("BT:9".getBytes());
		aCmd1.setDelayTime(1800);
		addCommand(aCmd1);

		// Integer.parseInt throws NumberFormatException for a non-numeric zone, so construction
		// fails there, whereas the setters catch it.
		iCurrentUser = Integer.parseInt(sUserZone);

		BTCommand aCmd2 = new BTCommand();
		aCmd2.setCommandString(("BT:"+sUserZone).getBytes());
		addCommand(aCmd2);
		
		setTimeout(5000);
		
		initData();
		
	}
	
	public CommandGetDeviceRecords(){
		this("0");
	}

    /**
     * Updates the stored user and the second command's zone without rebuilding the list; a parse
     * failure keeps the old iCurrentUser but still writes the raw string into the command, and a
     * missing second command is only logged.
     */
    private void setInternalUserZone(String sUserZone){
        try{
            iCurrentUser = Integer.parseInt(sUserZone);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

        try {
            BTCommand aCmd2 = getCommandList().get(1);
            aCmd2.setCommandString(("BT:"+sUserZone).getBytes());
        }
        catch(Exception ex){
            Log.w(TAG,"this command(CommandGetDeviceRecords) had been used before , please re-allocate a new object and setInternalUserZone must use before aBlueToothDeviceConnection.sendCommand ");
        }
    }

	/**
	 * Rebuilds both commands from scratch and resets the receive buffer, using a delay of 1500 and
	 * a timeout of 4000 where the constructor uses 1800 and 5000.
	 */
	public void setUserZone(String sUserZone){

        try{
            iCurrentUser = Integer.parseInt(sUserZone);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

        try {
            getCommandList().clear();

            BTCommand aCmd1 = new BTCommand();
            aCmd1.setCommandString("BT:9".getBytes());
            aCmd1.setDelayTime(1500);
            addCommand(aCmd1);

            BTCommand aCmd2 = new BTCommand();
            aCmd2.setCommandString(("BT:" + sUserZone).getBytes());
            addCommand(aCmd2);

            setTimeout(4000);

            initData();

        }
        catch(Exception ex){
            Log.w(TAG,"this command(CommandGetDeviceRecords) had been used before , please re-allocate a new object and setUserZone must use before aBlueToothDeviceConnection.sendCommand ");
        }
	}

    public void setFectDataAccordingToDeviceCurrentUser(boolean bTB) {
        bAutoFetchDataAccrodingToDeviceCurrentUser = bTB;
    }
    public boolean getFectDataAccordingToDeviceCurrentUser(){
        return bAutoFetchDataAccrodingToDeviceCurrentUser;
    }
    private boolean bAutoFetchDataAccrodingToDeviceCurrentUser = false;
	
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
     * User zone used at the 25th byte to decide what offset 8 should hold; it is set by the
     * constructor or the setters, or read from the device when auto-fetch is on.
     */
    protected int iCurrentUser = 0;
    /**
     * Maps the user-zone byte at offset 8 to a user number: 0x10 gives 1, 0x20 gives 2, and 0x00
     * or any other value gives 0.
     */
    private int getDeviceCurrentUser(byte[] byteData){

        int iUser = 0;

        if((byteData[8]&0xFF) != 0x00) {
            if ((byteData[8] & 0xFF) == 0x10) {
                iUser = 1;
            } else if ((byteData[8] & 0xFF) == 0x20) {
                iUser = 2;
            }
        }
        return iUser;
    }
	@Override
	public void getData(int iData) {
			
			iDataLength ++;
			
			if (iDataLength<=byteData.length) {
		        byteData[iDataLength-1] = (byte)iData;

                // Runs once, at the 25th byte, and acts only on the three zone values 0x00, 0x10
                // and 0x20; any other value at offset 8 is left as received.
                if (iDataLength == 25){  //there is user zone , need to check.
                    int iType = byteData[8]&0xFF;
                    if( iType == 0x00 || iType == 0x10 || iType == 0x20){
                        // Auto-fetch adopts the device's user, e.g. 0x20 at offset 8 makes
                        // iCurrentUser 2 and the second command "BT:2".
                        if(bAutoFetchDataAccrodingToDeviceCurrentUser){
                            iCurrentUser = getDeviceCurrentUser(byteData);
                            setInternalUserZone(""+iCurrentUser);
                        }
                        else{
                            // Otherwise the byte is rewritten to the requested zone, so with
                            // iCurrentUser 1 a device byte of 0x00 becomes 0x10 before the reply
                            // is posted and parsed; a user outside 0 to 2 leaves it unchanged.
                            if(iCurrentUser == 0 ){
                                byteData[8] = 0x00;
                            }
                            else if(iCurrentUser == 1 ){
                                byteData[8] = 0x10;
                            }
                            else if(iCurrentUser == 2 ){
                                byteData[8] = 0x20;
                            }
                        }
                    }
                }

		        // An 0xF7 0xF8 pair counts as the end only after 287 bytes, and bFinished stops a
		        // second post.
		        if (iDataLength>287 && !bFinished) {
		        	if ((byte)iData == (byte)0xF8 && byteData[iDataLength-2] == (byte)0xF7) {
						if (mCallBackHandler  != null) {
				     		// Completion uses what 2001 with arg1 1001, the same pair
				     		// handleTimeout sends for partial data, so the receiver gets the bytes
				     		// in the same form either way.
				     		Message aMessage = mCallBackHandler.obtainMessage(2001, 1, -1);
				     		aMessage.arg1 = 1001;
				     		
				     		Bundle aBundle = new Bundle();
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
			
			// Partial data over 40 bytes is posted like a completed download; anything shorter
			// posts what 6 carrying only the BTInfo.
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
		 		Message aMessage = mCallBackHandler.obtainMessage(6, 1, -1);

	     		Bundle aBundle = new Bundle();
	     		aBundle.putParcelable("BTInfo", this.aBTInfo);
	     		
	     		aMessage.setData(aBundle);
	     		
	     		mCallBackHandler.sendMessage(aMessage);
	     		
	     		bFinished = true;
			}
			
			
		}
	}

	
	/**
	 * Returns the whole BPValues or BGValues object rather than one record, and logs then rethrows
	 * DataFormatException; a header of any other type gives null.
	 */
	public static Object parseValuesHexData(Object aHeader, byte[] byteData) throws DataFormatException{
		
		Object aReturn = null;
		
		if (aHeader instanceof BPHeader) {
			//----- BP
	        BPRawDataParser aBPRawDataParser = BPRawDataParser.getInstance();
	
	        try{
			// BP values span offset 40 to eight bytes before the end; BG values span 40 to 40 plus
			// six bytes per record, e.g. 3 records end at 58.
			aReturn = aBPRawDataParser.parseValuesHexData((BPHeader)aHeader, ByteUtils.subbytes(byteData, 40, byteData.length-8));
            }
            catch (DataFormatException e) {
                Log.e(TAG, e.getErrorMessage());
				throw e;
            }
        }
        else if (aHeader instanceof BGHeader) {
			//----- BG
			BGRawDataParser aBGRawDataParser = BGRawDataParser.getInstance();
			
			try{
			aReturn = aBGRawDataParser.parseValuesHexData((BGHeader)aHeader, ByteUtils.subbytes(byteData, 40, 40+((BGHeader)aHeader).getRecords()*6));
            }
                catch (DataFormatException e) {
                    Log.e(TAG, e.getErrorMessage());
					throw e;
                }
            }

        
		
		return aReturn;
	}
	
	/**
	 * The header sits in the slice bounded by offsets 8 and 24, which includes offset 8, the byte
	 * that getData checks and may rewrite.
	 */
	public static Object parseHeaderHexData(byte[] byteData){
		HeadDataParser aParser = HeadDataParser.getInstance();
		Object aHeader = aParser.parseHeaderHexData(ByteUtils.subbytes(byteData, 8, 24));
		return aHeader;
	}
	
		
	@Override
	public void handleException(Object aExceptionObject) {
		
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
