/*
 * A singleton that drives Bluetooth discovery and reports the results to a caller-supplied Handler
 * as Message codes. setContext and setHandler must be called before startCommunication. Starting
 * snapshots the bonded devices, registers the inner receiver and either enables the adapter or
 * begins a scan. The inner receiver filters found devices by name, optionally keeps only bonded
 * ones, and builds the online device list. In mode 1001 it stops at the first match; in mode 1002
 * it collects matches until discovery finishes. Adapter on/off broadcasts restart or stop the
 * whole cycle, and the same name filter is used by the auto-pairing receiver.
 */
package com.norvefen.android.bt;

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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class BlueToothCommunication {
	protected static final String TAG = "H&L-BaseLib-BlueTooth";
	protected static final boolean D = true;

	/**
	 * Fetched lazily from getDefaultAdapter and shared by every method; it stays null on devices
	 * without Bluetooth.
	 */
	protected static BluetoothAdapter mBluetoothAdapter = null;

	public static  final int DISCOVERY_MODE_FOUND_AND_CANCEL_DISCOVERY = 1001;
	public static  final int DISCOVERY_MODE_FOUND_AND_FINISH_DISCOVERY = 1002;

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	public static BlueToothCommunication aBlueToothCommunication = null;

	private Handler mHandler;
	protected  Context aContext = null;
	protected  boolean bRun = false;
	protected Set<BluetoothDevice> aPairedBT = null;
	protected ArrayList<BTInfo> aPairedBTList = null;
	protected ArrayList<BTInfo> aOnlineDeviceList = new ArrayList<BTInfo>();

	/**
	 * Used only in mode 1002: it holds unique matches until ACTION_DISCOVERY_FINISHED copies them
	 * into aOnlineDeviceList.
	 */
	private ArrayList<BTInfo> aTmpDeviceList = new ArrayList<BTInfo>();

	protected  BTInfo aBTInfo = null;

	/**
	 * Only stored and returned by the deprecated accessors; nothing else reads it.
	 */
	protected boolean bAutoPair = false;

	protected boolean bSkipDeviceIFNotPaired = false;
	/**
	 * Set when a filtered device is found during the current scan and reset by each doDiscovery
	 * call. The finish handler uses it to choose between reporting results and sending 1007.
	 */
	protected boolean bDeviceFound = false;
	private boolean isDiscovering = false;

	private int iDefaultDiscoveryMode = DISCOVERY_MODE_FOUND_AND_CANCEL_DISCOVERY;

	public static BlueToothCommunication getInstance() {
		if (aBlueToothCommunication == null)
			aBlueToothCommunication = new BlueToothCommunication();
		return aBlueToothCommunication;
	}

	private BlueToothCommunication() {

	}

	public void setContext(Context aC) {
		aContext = aC;
	}

	public void setHandler(Handler h) {
		mHandler = h;
	}

	public boolean isBlueToothReady() {
		boolean bReady = false;
		if (mBluetoothAdapter == null) {
			try {
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			} catch (Exception ex) {
				ex.printStackTrace();
				return bReady;
			}
		}
		if (mBluetoothAdapter != null) bReady = true;
		return bReady;
	}

	public void setSkipIfNotPaired(boolean bS) {
		bSkipDeviceIFNotPaired = bS;
	}

	public boolean getSkipIfNotPaired() {
		return bSkipDeviceIFNotPaired;
	}

	/**
	 * Returns false and sends 1005 when there is no adapter. Otherwise it rebuilds aPairedBTList
	 * from the bonded devices, which the skip-if-not-paired check reads later, and registers
	 * mReceiver for four actions.
	 */
	private boolean prepareBluetoothAdapter() {

		// 1. Check Bluetooth Adapter first.
		if (mBluetoothAdapter == null) {
			try {
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); // 取得本機藍芽裝置
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (mBluetoothAdapter == null) { // 若為 null 則裝置不支援藍芽
			mHandler.obtainMessage(1005).sendToTarget();
			return false;
		} else {
			// 2. Check paired bluetooth devices.
			aPairedBT = mBluetoothAdapter.getBondedDevices(); // 取得配對裝置
			aPairedBTList = new ArrayList<BTInfo>();
			if (aPairedBT.size() > 0) { // 查看有無配對裝置
				for (BluetoothDevice device : aPairedBT) {
					aBTInfo = new BTInfo();
					aBTInfo.setDeviceName(device.getName());
					aBTInfo.setDeviceAddress(device.getAddress());
					aPairedBTList.add(aBTInfo);
				}
			}

			// 3. Set receiver
			try{
				if (D)
					Log.d(TAG,"for safety reason , unregisterReceiver before registerReceiver!");

				// Unregistering first keeps repeated starts from leaving the receiver registered
				// twice. The exception thrown when it was not registered is ignored.
				aContext.unregisterReceiver(mReceiver);
			}catch (Exception ex){

			}

			// 取得相對應Action
			IntentFilter state_change_filter = new IntentFilter(
					BluetoothAdapter.ACTION_STATE_CHANGED);
			try {
				aContext.registerReceiver(mReceiver, state_change_filter);
			} catch (Exception ex) {
			}

			// 取得相對應Action 發現設備
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			try {
				aContext.registerReceiver(mReceiver, filter);
			} catch (Exception ex) {
			}

			IntentFilter filter3 = new IntentFilter(
					BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			try {
				aContext.registerReceiver(mReceiver, filter3);
			} catch (Exception ex) {
			}

			IntentFilter filter4 = new IntentFilter(
					BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
			try {
				aContext.registerReceiver(mReceiver, filter4);
			} catch (Exception ex) {
			}
		}
		return true;
	}

	public boolean isRunning() {
		return bRun;
	}

	/**
	 * Cancels any running scan, empties both device lists, sends 10002, clears the cancel flag and
	 * unregisters the receiver. Any later broadcast needs a fresh startCommunication.
	 */
	public void stopCommunication() {
		if (D)
			Log.d(TAG, "stopBTCommunication()");

		if (mBluetoothAdapter != null
				&& mBluetoothAdapter.isEnabled()) {
			if (mBluetoothAdapter.isDiscovering()) {
				mBluetoothAdapter
						.cancelDiscovery();
			}
		}
		clearData();
		mHandler.obtainMessage(10002).sendToTarget();

		bRun = false;

		bCancelDiscovery = false;

		try {
			aContext.unregisterReceiver(mReceiver);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * When the adapter is off, this sends 1006 and enables it. The scan then begins from the
	 * STATE_ON branch of the receiver, which restarts communication.
	 */
	public void startCommunication() throws Exception {
		if (aContext == null || mHandler == null) {
			throw new Exception("context or handler cannot be null");
		}

		if (D)
			Log.d(TAG, "startBTCommunication()");

		bRun = true;
		if (prepareBluetoothAdapter() == true) {
			if (!mBluetoothAdapter.isEnabled()) {
				mHandler.obtainMessage(1006).sendToTarget();
				mBluetoothAdapter.enable();
			} else {
				doDiscovery();
				mHandler.obtainMessage(10001).sendToTarget();
			}
		} else {
			stopCommunication();
		}
	}

	/**
	 * Lists are cleared in place rather than replaced; bRun is also reset.
	 */
	protected void clearData() {
		bRun = false;
		if (aOnlineDeviceList != null)
			aOnlineDeviceList.clear();
		if (aTmpDeviceList != null)
			aTmpDeviceList.clear();
	}

	/**
	 * Sends 1004 with the current online list under "ONLINE_DEVICE_LIST", the same message the
	 * mode-1001 branch sends directly.
	 */
	private  void statusOnlineDeviceList(){
		Message aMessage = mHandler.obtainMessage(1004);
		Bundle aBundle = new Bundle();
		aBundle.putParcelableArrayList("ONLINE_DEVICE_LIST", aOnlineDeviceList);
		aMessage.setData(aBundle);
		mHandler.sendMessage(aMessage);
	}

	@Deprecated
	public void setAutoPair(boolean bAuto) {
		bAutoPair = bAuto;
	}

	@Deprecated
	public boolean getAutoPair() {
		return bAutoPair;
	}


	/**
	 *
	 * @param iM Discovery Mode
	 * 1001 : DISCOVERY_MODE_FOUND_AND_CANCEL_DISCOVERY
	 * 1002 : DISCOVERY_MODE_FOUND_AND_FINISH_DISCOVERY
	 */
	public void setDiscoveryMode(int iM) {
		iDefaultDiscoveryMode = iM;
	}

	public int getDiscoveryMode() {
		return iDefaultDiscoveryMode;
	}

	public boolean isDiscovering(){
		return isDiscovering;
	}

	public void cancelDiscovery(){
		if (mBluetoothAdapter != null) {
			if (mBluetoothAdapter.isDiscovering()) {
				// Set only when a scan was really running, so the next ACTION_DISCOVERY_FINISHED
				// can be recognised as caused by this cancel.
				bCancelDiscovery = true;
				mBluetoothAdapter.cancelDiscovery();

			}

		}
		if (D)
			Log.d(TAG, "cancelDiscovery()");
		bRun = true;
		isDiscovering =false;
	}

	/**
	 * Unlike doDiscovery, this returns at once if a scan is already running instead of cancelling
	 * and restarting it.
	 */
	public void doDiscovery2() {
		bDeviceFound = false;
		if (mBluetoothAdapter != null) {
			if (mBluetoothAdapter.isDiscovering()) {
				return;
			}
		}

		if (D)
			Log.d(TAG, "doDiscovery()");

		bRun = true;

		aTmpDeviceList.clear();

		try {
			if (mBluetoothAdapter.isDiscovering()) {

			} else {
				mBluetoothAdapter.startDiscovery();
			}
			isDiscovering = true;
		} catch (Exception ee) {
			ee.printStackTrace();
		}

	}

	/**
	 * Consumed and reset by the discovery-finished handler, and also reset by stopCommunication.
	 */
	private boolean bCancelDiscovery = false;

	/**
	 * A running scan is cancelled and the calling thread sleeps 1000 ms before the new scan
	 * starts, so every call begins a fresh scan with an empty temporary list.
	 */
	public void doDiscovery() {

		bDeviceFound = false;

		if (mBluetoothAdapter != null) {
			if (mBluetoothAdapter.isDiscovering()) {
				cancelDiscovery();
				try {
					Thread.sleep(1000);
				}catch (Exception ex){

				}
			}
		}

		if (D)
			Log.d(TAG, "doDiscovery()");

		bRun = true;

		aTmpDeviceList.clear();

		try {
			mBluetoothAdapter.startDiscovery();
			isDiscovering = true;
		} catch (Exception ee) {
			ee.printStackTrace();
		}

	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {


			if(intent == null)
				return;

			String action = intent.getAction();

			if(action == null)
				return;

			// Reports the device about to disconnect as message 1008 with arg1 = 1 and a BTInfo
			// under the key "BTInfo".
			if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
				Log.i(TAG, "device is going to disconnect!");
				Message aMessage = mHandler.obtainMessage(1008, 1, -1);
				Bundle aBundle = new Bundle();
				BluetoothDevice aDisconnectDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				BTInfo aDisconnectInfo = new BTInfo();
				aDisconnectInfo.setDeviceName(aDisconnectDevice.getName());
				aDisconnectInfo.setDeviceAddress(aDisconnectDevice.getAddress());
				aBundle.putParcelable("BTInfo", aDisconnectInfo);
				aMessage.setData(aBundle);
				mHandler.sendMessage(aMessage);

			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// 先 Skip name is null
				if(device != null && device.getName() == null )
					return;

				// 檢查只跟配對成功的裝置作後續處理
				if(getSkipIfNotPaired()) {
					// The found address is compared, ignoring case, with every bonded address
					// snapshotted in prepareBluetoothAdapter; with no match the device is dropped
					// before the name filter runs.
					Log.i(TAG, "checking none paired device");
					boolean bFoundPaired = false;
					for(BTInfo aBTInfo : aPairedBTList){
						if(device.getAddress().equalsIgnoreCase(aBTInfo.getDeviceAddress())){
							bFoundPaired = true;
						}
					}
					if(!bFoundPaired){
						Log.i(TAG, "skip none paired device!");
						return;
					}
				}

				Log.i(TAG, "check bt device name = " + device.getName() + ",Mac Address="+device.getAddress());

				if (device != null ) {

					if(filterFoundBTDevice(device.getName())){

						// The first match stops the scan, replaces the online list with that one
						// device and sends 1004 immediately. This cancel does not set
						// bCancelDiscovery, so the later finish broadcast goes through the normal
						// path.
						if(iDefaultDiscoveryMode == DISCOVERY_MODE_FOUND_AND_CANCEL_DISCOVERY){

							bDeviceFound = true;
							// 停止搜尋更多設備
							if (mBluetoothAdapter.isDiscovering()) {
								mBluetoothAdapter.cancelDiscovery();
							}

							isDiscovering = false;


							BTInfo aBTInfo = new BTInfo();
							aBTInfo.setDeviceAddress(device.getAddress());// MAC
							aBTInfo.setDeviceName(device.getName());// 設備名稱
							aOnlineDeviceList = null;
							aOnlineDeviceList = new ArrayList<BTInfo>();
							aOnlineDeviceList.add(aBTInfo);

							Message aMessage = mHandler.obtainMessage(1004);
							Bundle aBundle = new Bundle();
							aBundle.putParcelableArrayList("ONLINE_DEVICE_LIST", aOnlineDeviceList);
							aMessage.setData(aBundle);
							mHandler.sendMessage(aMessage);

							// 找到相對設備後才停止搜尋。
							return;

						}else if(iDefaultDiscoveryMode == DISCOVERY_MODE_FOUND_AND_FINISH_DISCOVERY){
							// Duplicates are dropped by exact address equality. For example, the
							// same address reported three times during one scan is kept once.
							bDeviceFound = true;
							BTInfo aBTInfo = new BTInfo();
							aBTInfo.setDeviceAddress(device.getAddress());// MAC
							aBTInfo.setDeviceName(device.getName());// 設備名稱

							for (int i = 0; i < aTmpDeviceList.size(); i++) {
								BTInfo aaBTInfo = aTmpDeviceList.get(i);
								if (aaBTInfo.getDeviceAddress().equals(aBTInfo.getDeviceAddress())) {
									return;
								}
							}
							aTmpDeviceList.add(aBTInfo);
						}

					}

				}
			} else if (BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {

			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// A finish caused by cancelDiscovery is ignored unless a device was already found,
				// in which case results are still reported.
				if(bCancelDiscovery == true){
					bCancelDiscovery = false;
					// 就算cancel 如果已經找到設備先更新狀態
					if(bDeviceFound == false){
						return;
					}
				}
				if (D)
					Log.d(TAG, "ACTION_DISCOVERY_FINISHED");

				// The collected matches are copied into a new online list and reported with 1004,
				// even when the copy is empty.
				if(iDefaultDiscoveryMode == DISCOVERY_MODE_FOUND_AND_FINISH_DISCOVERY){
					aOnlineDeviceList = null;
					aOnlineDeviceList = (ArrayList<BTInfo>) aTmpDeviceList.clone();
					aTmpDeviceList.clear();
					isDiscovering = false;
					statusOnlineDeviceList();
				}else if(iDefaultDiscoveryMode == DISCOVERY_MODE_FOUND_AND_CANCEL_DISCOVERY){
					// Sends 1007 only when the scan ended without any filtered match in mode 1001.
					if(bDeviceFound == false) {
						Log.i(TAG, "device not found!");
						mHandler.obtainMessage(1007).sendToTarget();
						bDeviceFound = false;
					}
				}

				try {
					// Pauses the thread that delivers this broadcast for 500 ms.
					Thread.sleep(500);
				}catch (Exception ex){

				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED
					.equals(action)) {

			} else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {// 本機藍芽狀態改變
				// Integer.MIN_VALUE is the fallback when the extra is missing; it matches no case
				// and lands in default.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,Integer.MIN_VALUE);// 取得本機藍芽裝置狀態
				switch (state) {
					// Sends 1009, stops communication if it is running, then tries to unregister
					// again; the second unregister fails harmlessly when stopCommunication already
					// did it.
					case BluetoothAdapter.STATE_OFF:
						if (D)
							Log.i(TAG, "Bluetooth off!");
						Message aMessage = mHandler.obtainMessage(1009);
						mHandler.sendMessage(aMessage);
						if (isRunning()) {
							stopCommunication();
						}
						try{
							if(aContext != null &&  mReceiver != null)
								aContext.unregisterReceiver(mReceiver);
						}catch (Exception ex){

						}
						break;
						// Restarts by stopping, then starting. With the adapter now enabled,
						// startCommunication re-registers the receiver and begins discovery.
						case BluetoothAdapter.STATE_ON:
							if (D)	Log.i(TAG, "Bluetooth on!");
							// 重新啟動藍芽通訊
							try {
								stopCommunication();
								startCommunication();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							break;
						default:
								break;
				}
			}
		}
	};

	/**
	 * Name fragments set by the caller; while it is null, no device passes filterFoundBTDevice.
	 */
	private Vector<String> aFilter = null;

	public void setBlueToothDeviceNameFilter(Vector<String> aVector){
		aFilter = aVector;
	}

	/**
	 * Returns true when any filter entry occurs anywhere in the name. For example, the filter
	 * {"AB"} accepts "XAB-1" but rejects "XA-B". A null name, a null filter or an empty filter
	 * gives false.
	 */
	boolean filterFoundBTDevice(String sBTName){
		if(sBTName != null && aFilter != null){
			Iterator<String> iTor = aFilter.iterator();
			while(iTor.hasNext()){
				String sName = iTor.next();
				if(sBTName.indexOf(sName)!= -1){
					return  true;
				}
			}
		}
		return false;
	}


}
