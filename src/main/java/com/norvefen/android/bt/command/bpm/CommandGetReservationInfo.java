package com.norvefen.android.bt.command.bpm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.command.BTCommand;
import com.norvefen.android.bt.command.BTCommands;
import com.norvefen.tools.bp.ReservationInfo;

import java.util.Arrays;
import java.util.Locale;

/**
 * Reads back the three reservations that CommandTimeReservation writes with 0xAA 0x01 zone hour
 * minute. It sends 0xAA 0x00 and expects 0x5A followed by hour and minute of zones 1 to 3 (7
 * bytes) within 3000 ms: 2031 with the bytes under "Data", or 2032 on timeout.
 */
public class CommandGetReservationInfo extends BTCommands {


	protected int iDataLength = 0;
	protected byte[] byteData = new byte[7];

	public CommandGetReservationInfo() {
		BTCommand aCmd = new BTCommand();
		aCmd.setCommandString(new byte[]{(byte) 0xAA, (byte) 0x00});
		addCommand(aCmd);
		setTimeout(3000);
	}

	public void setCallBackHandler(Handler aCallBack) {
		mCallBackHandler = aCallBack;
	}

	public void getData(int iData) {
		iDataLength++;
		if (iDataLength <= byteData.length) {
			byteData[iDataLength - 1] = (byte) iData;
			if (iDataLength == byteData.length && byteData[0] == (byte) 0x5A && !bFinished) {
				if (mCallBackHandler != null) {
					Message aMessage = mCallBackHandler.obtainMessage(2031, 1, -1);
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
	 * Each zone becomes "HHMM" in decimal, the form CommandTimeReservation takes; a zone whose hour
	 * and minute are both 0xFF is not set and stays "FFFF".
	 */
	public static ReservationInfo parseValuesHexData(byte[] byteData) {
		ReservationInfo aReturn = new ReservationInfo();
		for (int i = 1; i <= 3 && i * 2 < byteData.length; i++) {
			int iHour = byteData[i * 2 - 1] & 0xFF;
			int iMin = byteData[i * 2] & 0xFF;
			if (iHour != 0xFF || iMin != 0xFF) {
				aReturn.setReservationTime(i, String.format(Locale.US, "%02d%02d", iHour, iMin));
			}
		}
		return aReturn;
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

	public void handleTimeout() {
		if (!bFinished) {
			if (mCallBackHandler != null) {
				Message aMessage = mCallBackHandler.obtainMessage(2032, 1, -1);
				Bundle aBundle = new Bundle();
				aBundle.putParcelable("BTInfo", aBTInfo);
				aMessage.setData(aBundle);
				mCallBackHandler.sendMessage(aMessage);
			}
			bFinished = true;
		}
	}

	@Override
	public void handleException(Object aExceptionObject) {}
}
