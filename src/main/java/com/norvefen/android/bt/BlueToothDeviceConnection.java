package com.norvefen.android.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvefen.android.bt.command.BTCommand;
import com.norvefen.android.bt.command.BTCommands;
import com.norvefen.android.bt.command.CommandUpdateDeviceTimestamp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Classic Bluetooth (RFCOMM, serial port profile) link to one device. connect() opens the socket on
 * a worker thread, which then runs the sent commands one after the other; a second thread reads
 * the replies and hands each byte to the running command.
 * Messages to the handler, each with the BTInfo under "BTInfo": 12 connected, 10 connection
 * failed, 9 connection lost. The command's own handler gets 1010 when its first reply byte comes.
 */
public class BlueToothDeviceConnection {
	protected static final String TAG = "H&L-BaseLib-BlueTooth";
	protected static final boolean D = true;

	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	private final BTInfo aBTInfo;
	private Handler mHandler = null;
	private boolean bForceSyncDeviceTime = true;
	private int mState = STATE_NONE;
	private volatile boolean bStopped = false;
	private volatile BluetoothSocket mSocket = null;
	private InputStream mInStream = null;
	private OutputStream mOutStream = null;
	private final LinkedBlockingQueue<BTCommands> aCommandQueue = new LinkedBlockingQueue<BTCommands>();
	private volatile BTCommands aCurrentCommand = null;
	private volatile boolean bReplyStarted = false;

	public BlueToothDeviceConnection(BTInfo aInfo) {
		aBTInfo = aInfo;
	}

	public void setHandler(Handler h) {
		mHandler = h;
	}

	/**
	 * When true (the default), the device clock is set from the phone right after connecting,
	 * before any sent command.
	 */
	public void setForceSyncDeviceTime(boolean bSync) {
		bForceSyncDeviceTime = bSync;
	}

	public synchronized int getState() {
		return mState;
	}

	private synchronized void setState(int iState) {
		if (D) Log.d(TAG, "setState() " + mState + " -> " + iState);
		mState = iState;
	}

	public boolean isConnected() {
		return getState() == STATE_CONNECTED;
	}

	public void connect() {
		bStopped = false;
		setState(STATE_CONNECTING);
		new Thread("BTConnect-" + aBTInfo.getDeviceAddress()) {
			@Override
			public void run() {
				if (!openSocket()) {
					return;
				}
				new Thread("BTRead-" + aBTInfo.getDeviceAddress()) {
					@Override
					public void run() {
						readLoop();
					}
				}.start();
				runCommands();
			}
		}.start();
	}

	private boolean openSocket() {
		try {
			BluetoothAdapter aAdapter = BluetoothAdapter.getDefaultAdapter();
			// Discovery slows a connection down.
			aAdapter.cancelDiscovery();
			BluetoothDevice aDevice = aAdapter.getRemoteDevice(aBTInfo.getDeviceAddress());
			mSocket = aDevice.createRfcommSocketToServiceRecord(SPP_UUID);
			mSocket.connect();
			mInStream = mSocket.getInputStream();
			mOutStream = mSocket.getOutputStream();
		} catch (Exception ex) {
			Log.e(TAG, "connect to " + aBTInfo.getDeviceAddress() + " failed", ex);
			closeSocket();
			setState(STATE_NONE);
			if (!bStopped) report(10);
			return false;
		}
		if (bStopped) {
			closeSocket();
			return false;
		}
		setState(STATE_CONNECTED);
		report(12);
		return true;
	}

	private void runCommands() {
		if (bForceSyncDeviceTime) {
			execute(new CommandUpdateDeviceTimestamp());
		}
		while (!bStopped && isConnected()) {
			try {
				BTCommands aCommand = aCommandQueue.poll(200, TimeUnit.MILLISECONDS);
				if (aCommand != null) execute(aCommand);
			} catch (InterruptedException ex) {
				return;
			}
		}
	}

	private void execute(BTCommands aCommand) {
		aCommand.setBTInfo(aBTInfo);
		aCommand.setBTChat(this);
		bReplyStarted = false;
		aCurrentCommand = aCommand;
		try {
			// By index: a command may replace a later frame from getData while the earlier ones
			// are still going out.
			for (int i = 0; i < aCommand.getCommandList().size(); i++) {
				BTCommand aFrame = aCommand.getCommandList().get(i);
				write(aFrame.getCommandString());
				if (aFrame.getDelayTime() > 0) Thread.sleep(aFrame.getDelayTime());
			}
			long lStart = System.currentTimeMillis();
			while (!aCommand.isDataTransferingCompleted() && !bStopped && isConnected()) {
				if (aCommand.getTimeout() > 0 && System.currentTimeMillis() - lStart >= aCommand.getTimeout()) {
					aCommand.handleTimeout();
					break;
				}
				Thread.sleep(20);
			}
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		} catch (Exception ex) {
			Log.e(TAG, "command " + aCommand.getClass().getSimpleName() + " failed", ex);
		} finally {
			aCurrentCommand = null;
		}
	}

	private void readLoop() {
		byte[] buffer = new byte[1024];
		try {
			while (true) {
				int iBytes = mInStream.read(buffer);
				if (iBytes < 0) throw new IOException("end of stream");
				BTCommands aCommand = aCurrentCommand;
				if (aCommand == null) continue;
				if (!bReplyStarted) {
					bReplyStarted = true;
					Handler aCallBack = aCommand.getCallBackHandler();
					if (aCallBack != null) aCallBack.obtainMessage(1010).sendToTarget();
				}
				for (int i = 0; i < iBytes; i++) {
					aCommand.getData(buffer[i] & 0xFF);
				}
			}
		} catch (IOException ex) {
			Log.i(TAG, "connection to " + aBTInfo.getDeviceAddress() + " ended: " + ex.getMessage());
			closeSocket();
			setState(STATE_NONE);
			if (!bStopped) report(9);
		}
	}

	/**
	 * Queues the command; it runs once the earlier ones are done. A command still running is told
	 * through handleException.
	 */
	public void sendBTCommand(BTCommands aCommand) {
		BTCommands aRunning = aCurrentCommand;
		if (aRunning != null) aRunning.handleException(aCommand);
		aCommandQueue.add(aCommand);
	}

	/**
	 * Writes raw bytes to the device; ignored while not connected.
	 */
	public void write(byte[] out) {
		OutputStream aOut = mOutStream;
		if (aOut == null || !isConnected()) return;
		try {
			synchronized (aOut) {
				aOut.write(out);
				aOut.flush();
			}
		} catch (IOException ex) {
			Log.e(TAG, "write failed", ex);
		}
	}

	/**
	 * Closes the link without reporting it to the handler and drops the commands not yet run.
	 */
	public void stop() {
		bStopped = true;
		aCommandQueue.clear();
		closeSocket();
		setState(STATE_NONE);
	}

	private void closeSocket() {
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException ex) {
				Log.e(TAG, "close failed", ex);
			}
		}
	}

	private void report(int iWhat) {
		if (mHandler == null) return;
		Message aMessage = mHandler.obtainMessage(iWhat, 1, -1);
		Bundle aBundle = new Bundle();
		aBundle.putParcelable("BTInfo", aBTInfo);
		aMessage.setData(aBundle);
		mHandler.sendMessage(aMessage);
	}
}
