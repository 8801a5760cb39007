/*
 * Sends the single stop byte 0xA3 with a timeout of 1200 and waits for the device's answer.
 * getData keeps only the first reply byte. If that byte is 0x57, it sends what 2023 to the
 * callback handler, when one is set, and marks the command finished. Later bytes are counted but
 * neither stored nor checked. handleTimeout sends 2024 if no 0x57 came first.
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

public class CommandRemoteStop extends BTCommands {

	protected static final String TAG = "H&L-BaseLib-BlueTooth";
	protected static final boolean D = true;
	
	protected int iDataLength = 0;
	protected byte[] byteData = null;
	protected byte[] byteCmd = null;
	
	public CommandRemoteStop() {
		BTCommand aCmd = new BTCommand();
		byteCmd = new byte[1];
		byteCmd[0] = (byte)0xA3;
		if(D)Log.i(TAG,"CommandRemoteStarting cmd = "+BPRawDataParser.getHex(byteCmd, byteCmd.length));
		aCmd.setCommandString(byteCmd);
		addCommand(aCmd);
		setTimeout(1200);
		this.initData();
	}
	
	private void initData() {
		iDataLength = 0;
		byteData = new byte[1];
	}

	public void setCallBackHandler(Handler aCallBack) {
		mCallBackHandler = aCallBack;
	}
	
	public void getData(int iData) {
		iDataLength++;
		// byteData holds one byte, so only the first reply byte can end the command. Any other
		// first byte leaves the command waiting for the timeout.
		if(iDataLength<=byteData.length) {
			byteData[iDataLength-1] = (byte)iData;
			if(!bFinished) {
				if((byte)iData == 0x57) {
					if(mCallBackHandler != null) {
						Message aMessage = mCallBackHandler.obtainMessage(2023, 1, -1);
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
	 * Needs a callback handler set. The 2024 message goes out only while the command is
	 * unfinished, and finishing here stops a second report.
	 */
	public void handleTimeout() {
		if(!bFinished) {
			Message aMessage = mCallBackHandler.obtainMessage(2024, 1, -1);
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
