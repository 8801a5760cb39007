package com.norvefen.android.bt.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norvefen.android.DeviceType;
import com.norvefen.android.bt.BTInfo;

/**
 * Tells a blood pressure monitor from a glucose meter. It sends "BT:9", which makes the meter
 * start its memory frame, and reads the first header byte (frame byte 8, after the 8-byte start
 * marker): 0x00, 0x10 or 0x20 is a BPM and 0x01 a BGM, as HeadDataParser reads it. The type goes
 * out as 2011 with a DeviceType under "DeviceType"; any other header byte, or no reply within
 * 3000 ms, gives 2012.
 */
public class CommandDetectDevice extends BTCommands {

	protected int iDataLength = 0;

	public CommandDetectDevice() {
		BTCommand aCmd = new BTCommand();
		aCmd.setCommandString("BT:9".getBytes());
		addCommand(aCmd);
		setTimeout(3000);
	}

	@Override
	public void setCallBackHandler(Handler aCallBack) {
		mCallBackHandler = aCallBack;
	}

	@Override
	public void getData(int iData) {
		iDataLength++;
		if (iDataLength == 9 && !bFinished) {
			int iType = DeviceType.NONE;
			if (iData == 0x00 || iData == 0x10 || iData == 0x20) {
				iType = DeviceType.BPM;
			} else if (iData == 0x01) {
				iType = DeviceType.BGM;
			}
			if (mCallBackHandler != null) {
				Message aMessage;
				Bundle aBundle = new Bundle();
				aBundle.putParcelable("BTInfo", aBTInfo);
				if (iType != DeviceType.NONE) {
					aMessage = mCallBackHandler.obtainMessage(2011, 1, -1);
					DeviceType aDeviceType = new DeviceType();
					aDeviceType.setDeviceType(iType);
					aBundle.putParcelable("DeviceType", aDeviceType);
				} else {
					aMessage = mCallBackHandler.obtainMessage(2012, 1, -1);
				}
				aMessage.setData(aBundle);
				mCallBackHandler.sendMessage(aMessage);
			}
			bFinished = true;
		}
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
				Message aMessage = mCallBackHandler.obtainMessage(2012, 1, -1);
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
