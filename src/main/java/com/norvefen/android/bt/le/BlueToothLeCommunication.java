package com.norvefen.android.bt.le;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvefen.android.bt.BTInfo;

import java.util.ArrayList;
import java.util.Set;
import java.util.Vector;

/**
 * Singleton; setContext and setHandler must be called before startCommunication.
 */
public class BlueToothLeCommunication  {
	protected  static final String TAG = "H&L-BaseLib-BlueTooth";
	protected static final boolean D = true;

	// context
	protected Context aContext = null ;
	private Handler mHandler ;
	/**
	 * Created on first getInstance call; every caller shares this instance and its context,
	 * handler and device lists.
	 */
	public static BlueToothLeCommunication aBlueToothLeCommunication = null;

	protected boolean bRun = false;

	/**
	 * Static, so the adapter found once is kept for all later calls.
	 */
	protected static BluetoothAdapter mBluetoothAdapter = null;
	protected Set<BluetoothDevice> aPairedBT = null;
	protected ArrayList<BTInfo> aPairedBTList = null;
	protected ArrayList<BTInfo> aOnlineDeviceList = new ArrayList<BTInfo>();
	private ArrayList<BTInfo> aTmpDeviceList = new ArrayList<BTInfo>();
	protected BTInfo aBTInfo = null;


	protected boolean bSkipDeviceIFNotPaired = false;

	protected boolean bDeviceFound = false;
	private boolean isDiscovering = false;
	private boolean bCancelDiscovery = false;
	private Vector<String> aFilter = null;
	public static  BlueToothLeCommunication getInstance() {
		if (aBlueToothLeCommunication == null) {
			aBlueToothLeCommunication = new BlueToothLeCommunication();
		}
		return aBlueToothLeCommunication;
	}
	private BlueToothLeCommunication (){}
	public void setContext (Context aC) {
		aContext = aC;
	}
	public void setHandler (Handler mHandler){
		this.mHandler = mHandler ;
	}
	/**
	 * User should call this method to check before doing anything to Bluetooth
	 * adapter
	 * 
	 * @return
	 */
	public boolean isBlueToothReady() {
		// Once an adapter is held this returns true without checking whether Bluetooth is enabled.
		if (mBluetoothAdapter == null) {
			boolean isBTAdapterReady = true;
			try {
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			} catch (Exception e) {
				isBTAdapterReady = false;
				e.printStackTrace();
			}

			return isBTAdapterReady && mBluetoothAdapter != null;
		}

		return true;
	}
	/**
	 * Set skip the device that is found but it is not in the Paired list in
	 * Bluetooth setting
	 * 
	 * @param skip
	 */
	public void setSkipIfNotPaired(boolean skip) {
		bSkipDeviceIFNotPaired = skip;
	}
	public boolean getSkipIfNotPaired() {
		return bSkipDeviceIFNotPaired;
	}
	private boolean prepareBluetoothAdapter() {
		if (mBluetoothAdapter == null) {
			try {
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// With no adapter, code 1005 goes to the handler and startCommunication then calls
		// stopCommunication.
		if (mBluetoothAdapter == null) {
			// Device does not support Bluetooth
			// finish the communication service
			mHandler.obtainMessage(1005).sendToTarget();
			return false;
		}

		// BT is ready for running
		// prepare the paired BT device list

		aPairedBT = mBluetoothAdapter.getBondedDevices();
		// The paired list is rebuilt on every start, and aBTInfo is left holding the last paired
		// device.
		aPairedBTList = new ArrayList<BTInfo>();
		if (aPairedBT.size() > 0) {
			for (BluetoothDevice device : aPairedBT) {
				aBTInfo = new BTInfo();
				aBTInfo.setDeviceName(device.getName());
				aBTInfo.setDeviceAddress(device.getAddress());
				aPairedBTList.add(aBTInfo);
			}
		}

		// Register for broadcasts when a device is discovered
		// for safety reason , unregisterReceiver before registerReceiver
		try {
			Log.d(TAG, "for safety reason , unregisterReceiver before registerReceiver!");
			// Unregistering first keeps a repeated start from leaving the earlier registration in
			// place; the exception thrown when nothing is registered is ignored.
			aContext.unregisterReceiver(mReceiver);
		} catch (Exception e) {

		}
		IntentFilter state_change_filter = new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED);
		try {
			aContext.registerReceiver(mReceiver, state_change_filter);
		} catch (Exception e) {

		}
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		try {
			aContext.registerReceiver(mReceiver, filter);
		} catch (Exception e) {

		}
		try {
			aContext.registerReceiver(mReceiver, new IntentFilter(
					BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		} catch (Exception e) {

		}
		try {
			aContext.registerReceiver(mReceiver, new IntentFilter(
					BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED));
		} catch (Exception e) {

		}
		return true;
	}
	// The BroadcastReceiver that listens for discovered devices, discovery
	// finishing and disconnect requests
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			final String action = intent.getAction();
			if (action == null) {
				return;
			}
			if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
				Log.i(TAG, "device is going to disconnect!");
				// Code 1008 with arg1 1, carrying the disconnecting device under the key "BTInfo".
				BluetoothDevice aDevice = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				BTInfo aDisconnectInfo = null;
				if (aDevice != null) {
					aDisconnectInfo = new BTInfo();
					aDisconnectInfo.setDeviceName(aDevice.getName());
					aDisconnectInfo.setDeviceAddress(aDevice.getAddress());
				}
				Message aMessage = mHandler.obtainMessage(
						1008,
						1, -1);
				Bundle aBundle = new Bundle();
				aBundle.putParcelable(
						"BTInfo", aDisconnectInfo);
				aMessage.setData(aBundle);
				mHandler.sendMessage(aMessage);
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {

			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// When discovery finds a device
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Ignore devices without a name
				if(device == null || device.getName() == null){
					return;
				}

				// Addresses are compared ignoring case against the list from the last
				// prepareBluetoothAdapter, which always sets that list before registering.
				if (getSkipIfNotPaired()) {
					Log.i(TAG, "checking none paired device");
					boolean bFoundPaired = false;
					for (BTInfo aBTInfo : aPairedBTList) {
						if (device.getAddress().equalsIgnoreCase(
								aBTInfo.getDeviceAddress())) {
							bFoundPaired = true;
						}
					}
					if (!bFoundPaired) {
						Log.i(TAG, "skip none paired device!");
						return;
					}
				}
				Log.i(TAG,
						"check bt device name = " + device.getName()
						+ ",Mac Address=" + device.getAddress());
				// A device whose name passes the filter is kept once until discovery finishes.
				if (filterFoundBTDevice(device.getName())) {
					bDeviceFound = true;
					for (BTInfo aInfo : aTmpDeviceList) {
						if (aInfo.getDeviceAddress().equals(device.getAddress())) return;
					}
					BTInfo aInfo = new BTInfo();
					aInfo.setDeviceName(device.getName());
					aInfo.setDeviceAddress(device.getAddress());
					aTmpDeviceList.add(aInfo);
				}

			} else if (BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				// A finish caused by cancelDiscovery consumes the flag; it returns early only when
				// no device was found.
				if (bCancelDiscovery) {
					bCancelDiscovery = false;
					if (!bDeviceFound) {
						return;
					}
				}
				// The devices found go to the handler as 1004 under "ONLINE_DEVICE_LIST".
				isDiscovering = false;
				aOnlineDeviceList = new ArrayList<BTInfo>(aTmpDeviceList);
				aTmpDeviceList.clear();
				statusOnlineDeviceList();

				try {
					// Blocks the receiver's thread for 500 ms; receivers registered without a
					// handler run on the main thread.
					Thread.sleep(500);
				} catch (Exception e) {

				}

			}
		}

	};

	/**
	 * Query if the communication service is running
	 * 
	 * @return
	 */
	public boolean isRunning() {
		return bRun;
	}
	public void stopCommunication() {
		Log.d(TAG, "stopBTCommunication()");
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			// Make sure we're not doing discovery anymore
			if ((mBluetoothAdapter.isDiscovering()) == true) {
				mBluetoothAdapter.cancelDiscovery();
			}
		}
		// Lists and bRun are cleared before code 10002 tells the UI the service stopped.
		clearData();
		// return msg to UI
		mHandler.obtainMessage(10002)
		.sendToTarget();
		bRun = false;

		try {
			aContext.unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void startCommunication() throws Exception {


		if (aContext == null || mHandler == null) {
			throw new Exception("context or handler cannot be null");
		}
		Log.d(TAG, "startBTCommunication()");

		// Set before preparation, so a failed preparation reaches stopCommunication with bRun
		// true, and stopCommunication resets it.
		bRun = true;
		if (prepareBluetoothAdapter() == false) {
			// something wrong
			stopCommunication();
		} else {
			if (mBluetoothAdapter.isEnabled() == false) {
				// BT state : OFF , notify the UI and turn BT on
				mHandler.obtainMessage(
						1006)
						.sendToTarget();
				// Enabling is asynchronous, and nothing here starts discovery once the adapter
				// turns on; the UI gets code 1006 instead.
				mBluetoothAdapter.enable();
			} else {
				// start to scanning the devices
				doDiscovery();

				// return msg to UI :
				mHandler.obtainMessage(
						10001)
						.sendToTarget();

			}
		}
	}
	protected void clearData() {
		bRun = false;
		if (aOnlineDeviceList != null) {
			aOnlineDeviceList.clear();
		}
		if (aTmpDeviceList != null) {
			aTmpDeviceList.clear();
		}
	}
	private void statusOnlineDeviceList() {
		Message msg = mHandler.obtainMessage(
				1004);
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(
				"ONLINE_DEVICE_LIST",
				aOnlineDeviceList);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	// --------------------------------------------------------------------------
	// BlueTooth : checking for existed devices
	// --------------------------------------------------------------------------
	/**
	 * Check if Bluetooth adapter is doing discovery
	 * 
	 * @return
	 */
	public boolean isDiscovering() {
		return this.isDiscovering;
	}
	/**
	 * Stop Bluetooth discovery
	 */
	public void cancelDiscovery() {
		if (mBluetoothAdapter != null) {
			if (mBluetoothAdapter.isDiscovering() == true) {
				// Set only when a scan is actually running, so the following DISCOVERY_FINISHED
				// broadcast is known to come from this cancel.
				bCancelDiscovery = true;
				mBluetoothAdapter.cancelDiscovery();
			}
		}
		Log.d(TAG, "cancelDiscovery()");
		// Cancelling keeps the service marked running and always clears isDiscovering.
		bRun = true;
		isDiscovering = false;

	}
	public void doDiscovery() {
		bDeviceFound = false;
		if (mBluetoothAdapter != null) {
			if (mBluetoothAdapter.isDiscovering() == true) {
				cancelDiscovery();
				// wait for 1 sec
				try {
					// Waits 1 s on the calling thread so the cancelled scan can stop before a new
					// one starts.
					Thread.sleep(1000);
				} catch (Exception e) {

				}
			}
		}

		Log.d(TAG, "doDiscovery()");
		bRun = true;
		aTmpDeviceList.clear(); // get ready to receive the discovered devices
		try {
			// A null adapter throws here, which the catch absorbs, so isDiscovering stays false.
			mBluetoothAdapter.startDiscovery();
			isDiscovering = true;
		} catch (Exception ee) {
			ee.printStackTrace();
		}

	}

	// --------------------------------------------------------------------------
	// Bluetooth scan specific Name
	// --------------------------------------------------------------------------
	public void setBlueToothDeviceNameFilter(Vector<String> aVector) {
		aFilter = aVector;
	}
	private boolean filterFoundBTDevice(String sBTName) {
		if ((sBTName == null) || (aFilter == null)) {
			return false;
		}

		for (String sName : aFilter) {
			// Case-sensitive substring match; for example, the filter "BP" matches the name
			// "HL-BP01". A null filter or an empty vector matches nothing.
			if (sBTName.indexOf(sName) != -1) {
				return true;
			}
		}
		return false;
	}
}
