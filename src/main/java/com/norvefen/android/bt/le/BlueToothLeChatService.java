package com.norvefen.android.bt.le;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.UUID;

/**
 * Manages a Bluetooth LE (GATT) connection with a remote device and
 * reports state changes and errors to the given Handler.
 */
public class BlueToothLeChatService {
	// Debugging
	protected static final String TAG = "H&L-BaseLib-BlueToothLe";
	/**
	 * All GATT state below is static, so every instance shares it; constructing a new instance
	 * replaces the handler and UUIDs for all of them.
	 */
	private static final boolean D = true;
	private static BluetoothGatt mBluetoothGatt;
	private static String serviceUUID = null;
	private static String characteristicReadUUID = null;
	private static String characteristicWriteUUID = null ;
	private static BluetoothGattCharacteristic characteristicRead = null;
	private static BluetoothGattCharacteristic characteristicWrite = null;

	// Constants that indicate the current connection state
	public static final int STATE_NONE = 0;       // we're doing nothing
	private static final int STATE_DISCONNECTED = 1;  // disconnected from the GATT server
	private static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
	private static final int STATE_CONNECTED = 3;  // now connected to a remote device

	public final static String ACTION_GATT_CONNECTED = "com.norvefen.android.bt.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.norvefen.android.bt.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.norvefen.android.bt.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "com.norvefen.android.bt.ACTION_DATA_AVAILABLE";
	public final static String EXTRA_DATA = "com.norvefen.android.bt.EXTRA_DATA";
	private static final int STATE_GATT_SERVICES_DISCOVERED = 2001 ;
	private static Handler mHandler = null;
	private BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
	private int mState = STATE_NONE;
	private Context context = null;
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private String mBluetoothDeviceAddress;

	private BlueToothLeChatService(){}
	/**
	 * The three UUID strings are later matched case-insensitively against the string form of the
	 * UUIDs the device reports.
	 */
	public BlueToothLeChatService(Handler handler,Context context,String sUUID,String Ruuid,String Wuuid) {
		mHandler = handler;
		this.context = context;
		serviceUUID = sUUID ;
		characteristicReadUUID = Ruuid ;
		characteristicWriteUUID = Wuuid ; 
	}

	/**
	 * Set the current state of the chat connection
	 * @param state  An integer defining the current connection state
	 */
	private synchronized void setState(int state) {
		// Every change is posted to mHandler as what 1, with the new state in arg1 and -1 in arg2,
		// so mHandler must be set before any state change.
		if (D) Log.d(TAG, "setState() " + mState + " -> " + state);
		mState = state;

		// Give the new state to the Handler so the UI Activity can update
		mHandler.obtainMessage(1, state, -1).sendToTarget();
	}
	/**
	 * Return the current connection state. */
	public synchronized int getState() {
		return mState;
	}
	public void initial(){
		if (D) Log.d(TAG, "BlueToothChatService initial");
		if (mAdapter == null) {
			mAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		mBluetoothAdapter = mAdapter;
	}
	/**
	 * Start the chat service: makes sure the default adapter is available. */
	public synchronized void start() {
		if (D) Log.d(TAG, "BlueToothChatService start");
		initial();
	}
	public boolean connect(String address){
		// CONNECTING is reported before the arguments are checked, so a false return still leaves
		// CONNECTING as the last reported state.
		setState(STATE_CONNECTING);
		if (mBluetoothAdapter == null || address == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		// Previously connected device.  Try to reconnect.
		if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress)
				&& mBluetoothGatt != null) {
			// The same address with an existing GATT object is reconnected through that object
			// instead of opening a second connection.
			Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
			if (mBluetoothGatt.connect()) {
				// Assigned directly, not through setState, so no second handler message is sent
				// for this attempt.
				mState = STATE_CONNECTING;
				return true;
			} else {
				return false;
			}
		}

		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			Log.w(TAG, "Device not found.  Unable to connect.");
			return false;
		}
		// We want to directly connect to the device, so we are setting the autoConnect
		// parameter to false.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
		mBluetoothGatt = device.connectGatt((Activity)context, false, mGattCallback);
		Log.d(TAG, "Trying to create a new connection.");
		// The address is stored only after connectGatt returns, so the next connect to this
		// address reuses this GATT object.
		mBluetoothDeviceAddress = address;
		mState = STATE_CONNECTING;
		return true;
	}
	/**
	 * Disconnect from the GATT server
	 */
	public void stop() {
		if (D) Log.d(TAG, "BlueToothLeChatService synchronized stop");
		// NONE is reported at once; the actual disconnect arrives later through
		// onConnectionStateChange as DISCONNECTED.
		setState(STATE_NONE);
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.disconnect();
	}

	/**
	 * Write to the write characteristic of the connected device
	 * @param out The bytes to write
	 */
	public void write(byte[] out){
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.e(TAG, "BluetoothAdapter not initialized");
			return;
		}

		// characteristicWrite is assigned only after service discovery finds the configured
		// service and write characteristic.
		if (characteristicWrite == null) {
			Log.e(TAG, "Write characteristic not available");
			return;
		}
		characteristicWrite.setValue(out);
		mBluetoothGatt.writeCharacteristic(characteristicWrite);
	}


	/**
	 * Indicate that the connection was lost and notify the UI Activity.
	 */
	private void connectionLost() {
		// Code 9 is sent on every call, but stop runs only while the state is CONNECTED.
		mHandler.obtainMessage(9).sendToTarget() ;
		try{
			if (mState == STATE_CONNECTED)
				BlueToothLeChatService.this.stop();
		}catch(Exception e ){
			e.printStackTrace();
		}
	}
	/**
	 * Indicate that the connection attempt failed and notify the UI Activity.
	 */
	private void connectionFailed() {
		// Code 10 is the shared failure code: failed connection, failed discovery, or a missing
		// service or characteristic.
		mHandler.obtainMessage(10).sendToTarget() ;
		try{
			BlueToothLeChatService.this.stop();
		}catch(Exception e ){
			e.printStackTrace();
		}
	}

	/**
	 * GATT callbacks do not run on the main thread, so state changes here go through the
	 * synchronized setState.
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mState = STATE_CONNECTED ;
				BlueToothLeChatService.this.setState(STATE_CONNECTED) ;

				// Discovery is started on mBluetoothGatt and its boolean result is only logged;
				// the outcome arrives in onServicesDiscovered.
				Log.i(TAG, "Connected to GATT server.");
				// Attempts to discover services after successful connection.
				Log.i(TAG, "Attempting to start service discovery:" +
						mBluetoothGatt.discoverServices());

			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				mState = STATE_DISCONNECTED ;
				BlueToothLeChatService.this.setState(STATE_DISCONNECTED) ;
				Log.i(TAG, "Disconnected from GATT server.");

			}

		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// On success, the characteristic lookup is posted as message 2001 to InnerHandler
			// rather than done inside the callback.
			InnerHandler aInnerHandler = new InnerHandler() ;
			if (status == BluetoothGatt.GATT_SUCCESS) {
				aInnerHandler.obtainMessage(STATE_GATT_SERVICES_DISCOVERED).sendToTarget();
			} else {
				Log.w(TAG, "onServicesDiscovered received: " + status);	
				Message msg1 = mHandler.obtainMessage(10);
				mHandler.sendMessage(msg1);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic,
				int status) {
		}

		@Override
		public void onCharacteristicWrite (BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic,
				int status){
			Log.i(TAG,"characteristic uuid = "+ characteristic.getUuid()+",onCharacteristicWrite , status = "+status);
		}
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// What the device sends is broadcast as ACTION_DATA_AVAILABLE with the bytes in EXTRA_DATA.
			context.sendBroadcast(new Intent(ACTION_DATA_AVAILABLE).putExtra(EXTRA_DATA, characteristic.getValue()));
		}
	};

	// Looks up the configured service and read/write characteristics once services are discovered
	// On the main looper, as the GATT callbacks that create it run on a thread without one
	private static final class InnerHandler extends Handler{
		InnerHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			case STATE_GATT_SERVICES_DISCOVERED:
			{
				if(mBluetoothGatt == null){
					Message msg1 = mHandler.obtainMessage(10);
					mHandler.sendMessage(msg1);
					break;
				}
				boolean  isSuitableService = false ;
				for (BluetoothGattService gattService : mBluetoothGatt.getServices()){
					// UUID.toString() yields lowercase hex, so an ignore-case match accepts
					// configured UUIDs written in uppercase.
					if (gattService.getUuid().toString().equalsIgnoreCase(serviceUUID)) {
						isSuitableService = true ;
						boolean isSuitableCharacteristicRead = false;
						boolean isSuitableCharacteristicWrite= false ;
						// One characteristic whose UUID matches both the read and the write UUID
						// fills both fields; with duplicate UUIDs the last match wins.
						for (BluetoothGattCharacteristic  charac: gattService.getCharacteristics()){
							if (charac.getUuid().toString().equalsIgnoreCase(characteristicReadUUID)) {
								isSuitableCharacteristicRead = true;
								characteristicRead = charac;
							}
							if (charac.getUuid().toString().equalsIgnoreCase(characteristicWriteUUID)) {
								isSuitableCharacteristicWrite = true ;
								characteristicWrite = charac;
							}
						}
						// Missing either characteristic sends code 10 and returns, so any later
						// service with the same UUID is not checked.
						if (!isSuitableCharacteristicRead || !isSuitableCharacteristicWrite ) {
							Message msg1 = mHandler.obtainMessage(10);
							mHandler.sendMessage(msg1);	
							return;
						}
						// The device sends its data as notifications of the read characteristic.
						mBluetoothGatt.setCharacteristicNotification(characteristicRead, true);
						BluetoothGattDescriptor aConfig = characteristicRead.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
						if (aConfig != null) {
							aConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
							mBluetoothGatt.writeDescriptor(aConfig);
						}
					}
				}
				// Success sends no message; only a missing service reports code 10.
				if (!isSuitableService) {
					Message msg1 = mHandler.obtainMessage(10);
					mHandler.sendMessage(msg1);
				}
				break;
			}

			default:
				break;
			}
		}

	}



}
