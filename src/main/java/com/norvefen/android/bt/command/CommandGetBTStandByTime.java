package com.norvefen.android.bt.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norvefen.android.bt.BTInfo;

import java.util.Arrays;

/**
 * Reads the Bluetooth stand-by time that CommandSetBTStandByTime (0x40, time) sets. It sends 0x42
 * and expects 0x43 followed by the time byte within 800 ms: 2033 with the two bytes under "Data",
 * or 2034 on timeout.
 */
public class CommandGetBTStandByTime extends BTCommands {

	protected int iDataLength = 0;
	protected byte[] byteData = new byte[2];

	public CommandGetBTStandByTime() {
		BTCommand aCmd = new BTCommand();
		aCmd.setCommandString(new byte[]{(byte) 0x42});
		addCommand(aCmd);
		setTimeout(800);
	}

	@Override
	public void setCallBackHandler(Handler aCallBack) {
		mCallBackHandler = aCallBack;
	}

	@Override
	public void getData(int iData) {
		iDataLength++;
		if (iDataLength <= byteData.length) {
			byteData[iDataLength - 1] = (byte) iData;
			if (iDataLength == 2 && byteData[0] == (byte) 0x43 && !bFinished) {
				if (mCallBackHandler != null) {
					Message aMessage = mCallBackHandler.obtainMessage(2033, 1, -1);
					Bundle aBundle = new Bundle();
					aBundle.putByteArray("Data", Arrays.copyOf(byteData, iDataLength));
					aBundle.putParcelable("BTInfo", aBTInfo);
					aMessage.setData(aBundle);
					mCallBackHandler.sendMessage(aMessage);
				}
				bFinished = true;
			}
		}
	}

	/**
	 * @param byteData the "Data" of message 2033
	 * @return the stand-by time byte, unsigned
	 */
	public static int getBTStandByTime(byte[] byteData) {
		return byteData[1] & 0xFF;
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
		if (!bFinished) {
			if (mCallBackHandler != null) {
				Message aMessage = mCallBackHandler.obtainMessage(2034, 1, -1);
				Bundle aBundle = new Bundle();
				aBundle.putParcelable("BTInfo", aBTInfo);
				aMessage.setData(aBundle);
				mCallBackHandler.sendMessage(aMessage);
			}
			bFinished = true;
		}
	}

	@Override
	public void handleException(Object aExceptionObject) {

	}
}
