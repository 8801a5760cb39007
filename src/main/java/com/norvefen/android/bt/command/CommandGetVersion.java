/*
 * Asks the device for its firmware version by sending "BT:V" and gathering up to 20 reply bytes.
 * When at least 10 bytes have arrived and the last two are 0x42 then 0x54, it posts them with what
 * 2003. If the timeout fires first, it posts what 2004 with only the BTInfo. parseValuesHexData
 * turns a posted reply into a FirmwareVersion that holds the bytes as a string.
 */
package com.norvefen.android.bt.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.tools.FirmwareVersion;

import java.util.Arrays;

public class  CommandGetVersion extends BTCommands{
	protected static final String TAG = "H&L-BaseLib-BlueTooth";
    protected static final boolean D = true;

	protected int iDataLength = 0;
	/**
	 * Reallocated by initData; bytes beyond the twentieth are counted but not stored, so a reply
	 * whose end pair falls past 20 bytes is only reported as a timeout.
	 */
	protected byte[] byteData = new byte[20];
	
	public CommandGetVersion(){
		BTCommand aCmd = new BTCommand();
		aCmd.setCommandString("BT:V".getBytes());
		addCommand(aCmd);
		setTimeout(1500);
		
		initData();
	}
	
  	private void initData(){
		iDataLength = 0;
		byteData = new byte[20];
	}
	

	@Override
	public void setCallBackHandler(Handler aCallBack) {
         mCallBackHandler = aCallBack;
	}

	@Override
	public void getData(int iData) {
			
			iDataLength ++;
			
			if (iDataLength<=byteData.length) {
		        byteData[iDataLength-1] = (byte)iData;
		        
		        // An 0x42 0x54 pair within the first 9 bytes does not end the read; a 12-byte
		        // reply ending in that pair posts all 12 bytes.
		        if (iDataLength>=10 && !bFinished) {
		        	if ((byte)iData == (byte)0x54 && byteData[iDataLength-2] == (byte)0x42) {
		        		
						if (mCallBackHandler  != null) {
				     		Message aMessage = mCallBackHandler.obtainMessage(2003, 1, -1);
				     		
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

	public static FirmwareVersion parseValuesHexData(byte[] byteData) {
		
		FirmwareVersion aReturn = new FirmwareVersion();
		// new String(byte[]) decodes with the platform default charset, and the whole array, end
		// pair included, becomes the version text.
		String sVersionInfo = new String(byteData);
		aReturn.setVersionInfo(sVersionInfo);
		
		return aReturn;
	}
	
	
	@Override
	public boolean isDataTransferingCompleted() {
		return bFinished;
	}

	@Override
	public void setBTInfo(BTInfo aInfo) {
		aBTInfo = aInfo;
	}

	@Override
	public BTInfo getBTInfo() {
		return aBTInfo;
	}

	@Override
	public void handleTimeout() {
		// Posts through mCallBackHandler directly, so a handler must be set before the timeout
		// fires.
		if (!bFinished) {
			//command timeout
			Message aMessage = mCallBackHandler.obtainMessage(2004, 1, -1);

     		Bundle aBundle = new Bundle();
     		aBundle.putParcelable("BTInfo", this.aBTInfo);
     		
     		aMessage.setData(aBundle);
     		
     		mCallBackHandler.sendMessage(aMessage);
     		
     		bFinished = true;
		}
	}

	@Override
	public void handleException(Object aExceptionObject) {
		
	}
}
