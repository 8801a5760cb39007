package com.norvefen.android.bt.command;

/**
 * One frame written to the device, and how long to wait after writing it before the next frame of
 * the same BTCommands goes out.
 */
public class BTCommand {

	private byte[] byteCommand = null;
	private int iDelayTime = 0;

	public void setCommandString(byte[] aCommand) {
		byteCommand = aCommand;
	}

	public byte[] getCommandString() {
		return byteCommand;
	}

	/**
	 * @param iDelay milliseconds to wait after this frame is written
	 */
	public void setDelayTime(int iDelay) {
		iDelayTime = iDelay;
	}

	public int getDelayTime() {
		return iDelayTime;
	}
}
