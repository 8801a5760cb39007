/*
 * Selects the device's current user. The constructor maps the user number to a two-byte command
 * starting with 0xA5, and the reply is watched for the acknowledgement byte 0xA6. The first two
 * reply bytes are stored. When either is 0xA6, the callback handler, if set, gets what 2037 with
 * the user number as arg1, and the command is finished. If the timeout of 1200 passes first,
 * handleTimeout reports 2038.
 */
package com.norvefen.android.bt.command.bpm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.command.BTCommand;
import com.norvefen.android.bt.command.BTCommands;
import com.norvefen.tools.bp.BPRawDataParser;

import java.util.Arrays;

public class CommandSetDeviceCurrentUser extends BTCommands {

	protected static final String TAG = "H&L-BaseLib-BlueTooth";
	protected static final boolean D = true;
	protected int iDataLength = 0;
	protected byte[] byteData = null;
	protected byte[] byteCmd = null;
	protected int iCurrentUser = 0;
	
	/**
	 * Private, so every instance is built with a user number.
	 */
	private CommandSetDeviceCurrentUser() {
		
	}
	
	public CommandSetDeviceCurrentUser(int iCurrentUser) {
		BTCommand aCmd = new BTCommand();
		byteCmd = new byte[2];
		byteCmd[0] = (byte)0xA5;
		this.iCurrentUser = iCurrentUser;
		// Users 0, 1 and 2 map to 0x04, 0x08 and 0x0C. Any other number leaves the second byte at
		// 0, yet that number is still passed back in the 2037 message.
		if(iCurrentUser == 0) {
			byteCmd[1] = (byte)0x04;
		} else if(iCurrentUser == 1) {
			byteCmd[1] = (byte)0x08;
		} else if(iCurrentUser == 2) {
			byteCmd[1] = (byte)0x0C;
		}
		
		if(D)Log.i(TAG,"CommandSetDeviceCurrentUser cmd = "+BPRawDataParser.getHex(byteCmd, byteCmd.length));
		aCmd.setCommandString(byteCmd);
		addCommand(aCmd);
		setTimeout(1200);
		this.initData();
	}
	
	private void initData() {
		iDataLength = 0;
		byteData = new byte[2];
	}

	public void setCallBackHandler(Handler aCallBack) {
		mCallBackHandler = aCallBack;
	}
	
	public void getData(int iData) {
		iDataLength++;
		// Bytes past the second are counted but ignored, so an acknowledgement that arrives later
		// never finishes the command.
		if(iDataLength<=byteData.length) {
			byteData[iDataLength-1] = (byte)iData;
			if(!bFinished) {
				if((byte)iData == (byte)0xA6) {
					if(mCallBackHandler != null) {
						Message aMessage = mCallBackHandler.obtainMessage(2037, iCurrentUser, -1);
			    		Bundle aBundle = new Bundle();
			    		aBundle.putByteArray("Data", Arrays.copyOf(byteData, iDataLength));
			    		aBundle.putParcelable("BTInfo",aBTInfo);
			    		aMessage.setData(aBundle);
			    		mCallBackHandler.sendMessage(aMessage);
					}
			    	bFinished = true;
				}
			}
		}
	}
	
	public boolean isDataTransferingCompleted() {
		return bFinished;
	}

	public void setBTInfo(BTInfo aInfo) {
		this.aBTInfo = aInfo;
	}
	
	public BTInfo getBTInfo() {
		return this.aBTInfo;
	}

	/**
	 * Needs a handler set. Reports 2038 at most once, since it marks the command finished.
	 */
	public void handleTimeout() {
		if(!bFinished) {
			Message aMessage = mCallBackHandler.obtainMessage(2038, 1, -1);
			Bundle aBundle = new Bundle();
			aBundle.putParcelable("BTInfo",aBTInfo);
			aMessage.setData(aBundle);
			mCallBackHandler.sendMessage(aMessage);
			bFinished = true;
		}

	}

	@Override
	public void handleException(Object aExceptionObject) {
		
	}

}
