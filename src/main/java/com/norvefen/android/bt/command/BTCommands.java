package com.norvefen.android.bt.command;

import android.os.Handler;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.BlueToothDeviceConnection;

import java.util.Vector;

/**
 * Base of every device command. A subclass lists the frames to write (addCommand) and a timeout;
 * BlueToothDeviceConnection writes the frames in order, hands every reply byte to getData, and
 * calls handleTimeout when isDataTransferingCompleted is still false once the timeout has passed
 * after the last frame. A timeout of 0 waits until the command finishes. Results go to the
 * callback handler as messages.
 */
public abstract class BTCommands {

	protected Handler mCallBackHandler = null;
	protected BTInfo aBTInfo = null;
	/** The connection running this command; set before the first frame is written. */
	protected BlueToothDeviceConnection aBTChat = null;
	protected boolean bFinished = false;
	/** A Vector, as the reader thread may replace frames while the writer goes through the list. */
	protected Vector<BTCommand> aCommandList = new Vector<BTCommand>();
	private int iTimeout = 0;

	public abstract void setCallBackHandler(Handler aCallBack);

	/**
	 * @param iData one reply byte, 0 to 255
	 */
	public abstract void getData(int iData);

	public abstract boolean isDataTransferingCompleted();

	public abstract void setBTInfo(BTInfo aInfo);

	public abstract BTInfo getBTInfo();

	public abstract void handleTimeout();

	/**
	 * Called on the running command when another command is sent on the same connection before it
	 * finished; aExceptionObject is that other command.
	 */
	public abstract void handleException(Object aExceptionObject);

	public Handler getCallBackHandler() {
		return mCallBackHandler;
	}

	public void setBTChat(BlueToothDeviceConnection aChat) {
		aBTChat = aChat;
	}

	protected void addCommand(BTCommand aCommand) {
		aCommandList.add(aCommand);
	}

	public Vector<BTCommand> getCommandList() {
		return aCommandList;
	}

	/**
	 * @param iMilliseconds time allowed for the reply after the last frame; 0 for no limit
	 */
	protected void setTimeout(int iMilliseconds) {
		iTimeout = iMilliseconds;
	}

	public int getTimeout() {
		return iTimeout;
	}
}
