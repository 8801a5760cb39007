/*
 * Sets one of three reservation times on the device. The constructor checks the slot and the time,
 * then builds a five-byte 0xAA command carrying the slot number, hour and minute. The device is
 * expected to answer 0x5A within the first two reply bytes. That answer sends what 2009 with the
 * slot as arg1 to the callback handler, if one is set, and finishes the command. handleTimeout
 * reports 2010 if the answer misses the timeout of 3000.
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
import java.util.Calendar;

public class CommandTimeReservation extends BTCommands {

	protected static final String TAG = "H&L-BaseLib-BlueTooth";
	protected static final boolean D = true;
	
	protected int iDataLength = 0;
	protected byte[] byteData = null;
	protected byte[] byteCmd = null;
	private int iTimeZone = 0;
	
	private CommandTimeReservation() {
		
	}
	
	/**
	 * The slot must be 1 to 3 and the time must not be "0000"; either failure marks the command
	 * finished and throws. The time is read as four decimal digits, HHMM, so a null, short or
	 * non-numeric string throws an unchecked exception instead. Example: slot 2 with "0730" gives
	 * AA 01 02 07 1E.
	 */
	public CommandTimeReservation(int iTimeZone, String sReservationTime) throws ReservationFormatException {
		if(sReservationTime.equals("0000") || (iTimeZone>3) || (iTimeZone<1)) {
			bFinished = true;
			throw new ReservationFormatException();
		} else {
			this.iTimeZone = iTimeZone;
			BTCommand aCmd = new BTCommand();
			byteCmd = new byte[5];
			byteCmd[0] = (byte)0xAA;	// command id
			Calendar.getInstance();
			byteCmd[1] = (byte)(0x01);
			byteCmd[2] = (byte)(iTimeZone&0x03);				// which time zone
			byteCmd[3] = (byte)Integer.parseInt(sReservationTime.substring(0, 2));			// hour
			byteCmd[4] = (byte)Integer.parseInt(sReservationTime.substring(2, 4));			// min
			if(D)Log.i(TAG,"CommandRemoteStarting cmd = "+BPRawDataParser.getHex(byteCmd, byteCmd.length));
			aCmd.setCommandString(byteCmd);
			addCommand(aCmd);
			setTimeout(3000);
			this.initData();
		}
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
		// Only the first two reply bytes are stored and checked for 0x5A.
		if(iDataLength<=byteData.length) {
			byteData[iDataLength-1] = (byte)iData;
			if(!bFinished) {
				if((byte)iData == (byte)0x5A) {
					if(mCallBackHandler != null) {
						Message aMessage = mCallBackHandler.obtainMessage(2009, iTimeZone, -1);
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
	 * Needs a handler set. Reports 2010 at most once and marks the command finished.
	 */
	public void handleTimeout() {
		if(!bFinished) {
			Message aMessage = mCallBackHandler.obtainMessage(2010, 1, -1);
			Bundle aBundle = new Bundle();
			aBundle.putParcelable("BTInfo",aBTInfo);
			aMessage.setData(aBundle);
			mCallBackHandler.sendMessage(aMessage);
			bFinished = true;
		}
	}

	@Override
	public void handleException(Object aExceptionObject) {}
}
