/*
 * Connects to a Bluetooth LE blood-pressure device and turns its notifications into
 * BPMeasurementInfo results. startBPMeasurement picks a path by state: it writes a start command
 * on an open link, reconnects the kept GATT handle, or scans through findBleDevice, whose scan
 * callback opens the GATT connection. The GATT callback then runs service discovery, enables
 * notifications on the read characteristic, sends single-byte command writes, and parses each
 * six-byte notification into a result for the registered result callback. The adapter, GATT
 * handle, connection state and isfirst flag are static, so all instances share them, and state
 * changes made through setState are reported to the connection-state callback. initialize must run
 * first so the adapter is set, and close or quit releases the link and the receiver.
 */
package com.caltania.bluetooth.le;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.huawei.healthplatform.kangkang.Utils;
import com.caltania.data.BPMeasurementInfo;

import java.util.UUID;

@SuppressLint("NewApi")
public class BTMeasure {
	// Debugs
	private static final String TAG = "kang.BTMeasurement";
	/**
	 * Gates the verbose log calls in this class; being static, setDebugMode on any instance
	 * switches logging for all of them.
	 */
	private static boolean D = true;
	
	// UUID
	private static final String UUID_YMETECH_WRITE = "0000fff2-0000-1000-8000-00805f9b34fb";
	private static final String UUID_YMETECH_READ = "0000fff1-0000-1000-8000-00805f9b34fb";
	private static final String UUID_SERVICE_YMETECH = "0000fff0-0000-1000-8000-00805f9b34fb";
	/**
	 * Standard Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
	 * to it makes the device push notifications on the read characteristic.
	 */
	private static final String UUID_YMETECH_Descriptor = "00002902-0000-1000-8000-00805f9b34fb";
	
	/**
	 * Static, so the adapter and GATT handle outlive any one instance; whether mBluetoothGatt is
	 * null decides between reconnecting and scanning in startBPMeasurement.
	 */
	private static BluetoothAdapter mBluetoothAdapter;
	private static BluetoothGatt mBluetoothGatt;
	private BluetoothManager mBluetoothManager;
	/**
	 * Filled by each successful discovery and then reused by startBPMeasurement and
	 * stopBPMeasurement to send commands.
	 */
	private BluetoothGattService bleGattService;
	private BluetoothGattCharacteristic bleNotifyCharacteristic;
	private BluetoothGattCharacteristic bleWriteCharacteristic;
	private BluetoothGattDescriptor bleGattDescriptor;
	private Context mContext;
	/**
	 * Created lazily; new Handler() binds to the Looper of the thread that first creates it, and
	 * it runs the scan and connect timeouts.
	 */
	private Handler mmHandler;
	private BroadcastReceiver mReceiver;

	// Stops scanning after 15 seconds.
	private static long SCAN_PERIOD = 15000;
	// Rest time
	private static long restTime = 200;
	// Wait BT ennable
	private static long btEnnableWaitTime = 5000;

	/*
	 * Measurement flag to record the first measurement of current connection.
	 */
	private static boolean isfirst = true;

	// Measurement State
	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;
	/**
	 * Shared connection state, one of the three values above; BluetoothProfile.STATE_DISCONNECTED,
	 * which the error paths pass to setState, is 0 and so equals STATE_NONE.
	 */
	private static int mState = STATE_NONE;
	/**
	 * When true, onDescriptorWrite finishes a new connection without sending the start command;
	 * startBPMeasurement clears it on every call.
	 */
	private Boolean onlyConnect = false;
	/**
	 * Both callbacks are optional and are checked for null before use.
	 */
	private IDeviceConnectStateCallBack mDeviceConnectStateCallBack;
	private IMeasurementResultCallBack mMeasurementResultCallBack;

	// Device scan callback.
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@SuppressLint("NewApi")
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			if (D) {
				Log.i(TAG, "find a device");
			}

			// Only a device whose name matches, ignoring case, stops the scan; any other result is
			// logged and ignored.
			if (device != null
					&& "YMETECH".equalsIgnoreCase(device.getName())) {
				if (D) {
					Log.i(TAG, "find kang device:" + "YMETECH,"
							+ "address:" + device.getAddress()
							+ device.getName());
				}
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
				
				// The previous handle is closed before the static field is overwritten, so only
				// one GATT client stays open.
				if (mBluetoothGatt != null) {
					mBluetoothGatt.close();
				}
				// autoConnect false requests a direct connection; results arrive in mGattCallback,
				// starting with onConnectionStateChange.
				mBluetoothGatt = device.connectGatt(mContext, false,
						mGattCallback);
				
			}

		}
	};

	// Bluetooth Low Energy GATT call back
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		// On connect it starts service discovery, which leads to onServicesDiscovered; the state
		// becomes STATE_CONNECTED only later, in onDescriptorWrite. On disconnect it resets
		// isfirst and moves to STATE_NONE, so the next startBPMeasurement reconnects or scans.
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			if (D) {
				Log.i(TAG, "Connection State  Change:" + newState);
			}
			if (newState == BluetoothProfile.STATE_CONNECTING) {
				Log.i(TAG, "please wait  connecting");

			} else if (newState == BluetoothProfile.STATE_CONNECTED) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (D) {
					Log.i(TAG, "Connected to GATT server.");
				}

				// discoverServices is called inside the log argument, so discovery starts even
				// with debug logging off; the logged boolean says whether the request was
				// accepted.
				Log.i(TAG, "Attempting to start service discovery:"
						+ gatt.discoverServices());
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				if (D) {
					Log.i(TAG, "Disconnected from GATT server.");
				}
				isfirst = true;
				setState(STATE_NONE);
			}

		}

		// Looks up the service, both characteristics and the notification descriptor, then enables
		// notifications; a failed discovery or any missing piece disconnects and reports
		// BluetoothProfile.STATE_DISCONNECTED.
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {

			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (D) {
					Log.i(TAG, "get Service Charact  from  GATT ");
				}
				try {
					bleGattService = gatt.getService(UUID
							.fromString(UUID_SERVICE_YMETECH));
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					bleNotifyCharacteristic = bleGattService
							.getCharacteristic(UUID
									.fromString(UUID_YMETECH_READ));
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					bleWriteCharacteristic = bleGattService
							.getCharacteristic(UUID.fromString(UUID_YMETECH_WRITE));

					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// If the read characteristic is absent, this call throws before the null check
					// below, and the catch handles it with the same disconnect.
					bleGattDescriptor = bleNotifyCharacteristic.getDescriptor(UUID
							.fromString(UUID_YMETECH_Descriptor));

					if (bleGattService == null
							|| bleNotifyCharacteristic == null
							|| bleWriteCharacteristic == null) {
						// disconnect device.
						gatt.disconnect();
						setState(BluetoothProfile.STATE_DISCONNECTED);

					} else {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						// 开启通知,
						gatt.setCharacteristicNotification(
								bleNotifyCharacteristic, true);
						// setCharacteristicNotification only enables local delivery; the device
						// starts sending once this descriptor write succeeds, which is reported in
						// onDescriptorWrite.
						bleGattDescriptor.setValue(
								BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

						gatt.writeDescriptor(bleGattDescriptor);

					}
				} catch (Exception e) {
					e.printStackTrace();
					gatt.disconnect();
					setState(BluetoothProfile.STATE_DISCONNECTED);
				}
			} else {
				Log.w(TAG, "onServicesDiscovered received: " + status);
				gatt.disconnect();
				setState(BluetoothProfile.STATE_DISCONNECTED);
			}
		}

		// Runs after each command write. With isfirst set, it clears the flag and sends one 0x0A
		// byte, so each start write gets exactly one follow-up; with isfirst clear, nothing more
		// is sent.
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {

			if (D) {
				Log.i(TAG, "write characteristic success  status:" + status);
			}

			if (isfirst) {
				isfirst = false;
				if (D) {
					Log.i(TAG, "onCharacteristicWrite send   A  cmd");
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				try {
					// Integer.parseInt("A", 16) is 10, written as one unsigned byte at offset 0.
					bleWriteCharacteristic.setValue(Integer.parseInt(
							"A", 16),
							BluetoothGattCharacteristic.FORMAT_UINT8, 0);
					mBluetoothGatt.writeCharacteristic(bleWriteCharacteristic);
				} catch (Exception e) {
					e.printStackTrace();
					setState(BluetoothProfile.STATE_DISCONNECTED);
				}

			}

		}

		// Only notifications of exactly six bytes are parsed; any other length is ignored.
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			byte[] data = characteristic.getValue();

			if (D) {
				Log.i(TAG, "byte[] from device  size:" + data.length);
			}

			if (data != null && data.length == 6) {
				if (D) {
					Log.i(TAG, " onCharacteristicChanged:return result");
				}

				BPMeasurementInfo  mm = new BPMeasurementInfo();
				
				// Bytes 2, 3 and 4 hold the pulse, SBP and DBP values; bytes 0, 1 and 5 are not
				// read.
				mm.setPulseValue(Utils.bytesToInt(data[2]));
				mm.setSbpValue(Utils.bytesToInt(data[3]));
				// The DBP value is also tested as an error code: when Utils flags it, the result
				// gets flag 2 and the matching message as its note, otherwise flag 1.
				mm.setDbpValue(Utils.bytesToInt(data[4]));
								
				// check bp result
				if (Utils.isCheckError(mm.getDbpValue())) {
					mm.setMeasFlag(2);
					mm.setNote(Utils.getCheckErrorMSG(mm.getDbpValue()));
				}else{
					mm.setMeasFlag(1);
				}

				if (D) {
					Log.i(TAG, " BPMeasurement restult info:" + mm.toString());
				}

				
				// Without a registered result callback, the parsed result is dropped.
				if (mMeasurementResultCallBack != null) {
					// 通知UI 测量数据到来
					mMeasurementResultCallBack.OnDataAvailable(mm);
				}
				
			}

		}

		// Completes a connection once notifications are enabled. A connect started by
		// startBPMeasurement either stops here when onlyConnect is set, or sends 0x0B with isfirst
		// set so onCharacteristicWrite follows with 0x0A; either way the state becomes
		// STATE_CONNECTED.
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {

			if (D) {
				Log.i(TAG, "write Descriptor success status:" + status);
			}
			if (mState == STATE_CONNECTING) {
				if (onlyConnect) {
					if (D) {
						Log.i(TAG, "only  connect");
					}
					isfirst = false;
				} else {
					if (D) {
						Log.i(TAG, "send ble cmd  11 ");
					}
					// start measurement process
					isfirst = true;
					bleWriteCharacteristic.setValue(Integer.parseInt(
							"B", 16),
							BluetoothGattCharacteristic.FORMAT_UINT8, 0);
					gatt.writeCharacteristic(bleWriteCharacteristic);
				}

				// set state connected
				setState(STATE_CONNECTED);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else if (mState == STATE_NONE) {
				// With no connect pending, the state is set directly, so the state callback is not
				// told; isfirst is cleared so no follow-up command is sent.
				mState = STATE_CONNECTED;
				if (D) {
					Log.i(TAG, "STATE_NONE only set STATE_CONNECTED");
				}
				isfirst = false;
			}
		}
	};

	// state machine
	private synchronized void setState(int state) {

		// Synchronized like the start, stop and scan methods; the listener runs on the calling
		// thread while this object's lock is still held.
		mState = state;

		if (mDeviceConnectStateCallBack != null) {
			mDeviceConnectStateCallBack.onConnectStateChange(state);
		}

	}

	/**
	 * Constructor of BTMeasurement, get Context of UI thread.
	 * 
	 * @param context
	 */
	public BTMeasure(Context context) {

		// Only stores the context; initialize must be called before scanning or connecting.
		mContext = context;
	}

	/**
	 * Initialize the Bluetooth adapter and register the adapter state receiver.
	 * 
	 * @return Return true if the initialization is successful.
	 */
	public boolean initialize() {
		// Get a reference to BluetoothAdapter through BluetoothManager.
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) mContext
					.getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		// Fetched on every call into a static field, so the latest initialize on any instance sets
		// the adapter for all.
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}

		// Watches adapter power: when Bluetooth turns on, it waits 1500 ms and then scans, which
		// is how the enable() call in startBPMeasurement leads to a scan. Other states are
		// ignored.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
					final int state = intent.getIntExtra(
							BluetoothAdapter.EXTRA_STATE, -1);
					switch (state) {
					case BluetoothAdapter.STATE_ON:
						if (D) {
							Log.i(TAG, "Event： Bluetooth  is ennabled");
						}
						// wait bluetooth ennabled .
						try {
							Thread.sleep(1500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						findBleDevice();

						break;
					case BluetoothAdapter.STATE_OFF:

					case BluetoothAdapter.STATE_TURNING_OFF:

					case BluetoothAdapter.STATE_TURNING_ON:
						break;
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// Each call registers a new receiver and overwrites mReceiver, so close and quit can
		// unregister only the latest one.
		mContext.registerReceiver(mReceiver, filter);

		return true;
	}

	public void setDebugMode(boolean model) {
		D = model;
	}

	/**
	 * Set the time of each scan.
	 * 
	 * @param period
	 */
	public void setDebugMode(long period) {
		// Despite the method name, this sets SCAN_PERIOD in milliseconds; findBleDevice reads it
		// when posting the stop runnable, so the change applies from the next scan.
		SCAN_PERIOD = period;

	}

	/**
	 * call start Measurement method ,only connect to device, not start
	 * measurement
	 */
	public void onlyConnect() {
		// call start BPMeasurement
		startBPMeasurement();
		// Set after the call because startBPMeasurement clears the flag first; onDescriptorWrite
		// reads it later, so a new connection skips the start command, while an already connected
		// link still gets it.
		onlyConnect = true;
	}

	
	/**
	 * While connecting it does nothing; when connected with a write characteristic it sends 0x0B;
	 * otherwise it marks STATE_CONNECTING and then enables Bluetooth, reconnects the kept handle,
	 * or scans.
	 */
	public synchronized void startBPMeasurement() {
		onlyConnect = false;
		if (mState == STATE_CONNECTING) {
			if (D) {
				Log.i(TAG, "startBPMeasurement  state connecting  ");
			}
		} else if (mState != STATE_NONE && mBluetoothGatt != null
				&& bleWriteCharacteristic != null) {
			if (mState == STATE_CONNECTED) {
				if (D) {
					Log.i(TAG, "startBPMeasurement  state connected,send 40 cmd");
				}
				try {
					
					// Reports the current state to the listener again, although it has not
					// changed.
					if (mDeviceConnectStateCallBack != null) {
						mDeviceConnectStateCallBack.onConnectStateChange(mState);
					}
					// start measurement process
					isfirst = true;
					// Sends 0x0B with isfirst set, so onCharacteristicWrite answers with 0x0A, the
					// same pair a new connection sends.
					bleWriteCharacteristic.setValue(Integer.parseInt(
							"B", 16),
							BluetoothGattCharacteristic.FORMAT_UINT8, 0);
					mBluetoothGatt.writeCharacteristic(bleWriteCharacteristic);

					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
					setState(BluetoothProfile.STATE_DISCONNECTED);
				}

			}

		} else {
			if (D) {
				Log.i(TAG, "startBPMeasurement, state none " );
			}
			// Set first, so later calls see a connect in progress and return early.
			setState(STATE_CONNECTING);

			if (mBluetoothAdapter != null
					&& !mBluetoothAdapter.isEnabled()) {
				// bluetooth is diable

				if (D) {
					Log.i(TAG, "BT not enabled ,  start BT ");
				}
				mBluetoothAdapter.enable();
				// The wait below runs only when neither the context nor the receiver is set;
				// otherwise the STATE_ON broadcast from initialize's receiver starts the scan, and
				// nothing here resets the state.
				if (mContext == null && mReceiver == null) {

					try {
						// Blocks the caller for btEnnableWaitTime, 5000 ms, while holding this
						// object's lock.
						Thread.sleep(btEnnableWaitTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (mBluetoothAdapter.isEnabled()) {
						if (D) {
							Log.i(TAG, "bluetooth enabled,findBleDevice ");
						}

						findBleDevice();
					} else {
						setState(STATE_NONE);
					}
				}
			} else if (mBluetoothGatt != null) {
				if (D) {
					Log.i(TAG,
							"mBluetoothGatt isnt null, Gatt.connect()");
				}
				isfirst = true;
				// Reuses the handle from the last scan; a successful reconnect goes through the
				// same callback chain as a new connection.
				mBluetoothGatt.connect();
				if (mmHandler == null) {
					mmHandler = new Handler();
				}
				// check if connect Time out
				mmHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (D) {
							Log.i(TAG,
									"BluetoothGatt.connect() 15 seconds after,state:"
											+ mState);
						}

						if (mState == STATE_CONNECTED) {

						} else {
							if (mState == STATE_CONNECTING) {
								if (D) {
									Log.i(TAG,
											"BluetoothGatt.connect() failed");
								}
								// connect time out
								setState(STATE_NONE);
							}
						}
					}
				}, 15000);

			} else {
				if (D) {
					Log.i(TAG,
							"mBluetoothGatt is null, findBleDevice");
				}
				// scan ble device
				isfirst = true;
				// With no handle yet it scans, and onLeScan opens the connection when the device
				// is found.
				findBleDevice();
			}

		}

	}

	/**
	 * 
	 * stopBPMeasurement
	 */
	public synchronized void stopBPMeasurement() {

		// Only the state is reset, so a scan or connect already under way can still finish and
		// mark the link connected in onDescriptorWrite.
		if (mState == STATE_CONNECTING) {
			// set connection state none

			setState(STATE_NONE);
		} else if (mState == STATE_CONNECTED) {
			// state connected
			// sent stop measurement

			if (D) {
				Log.i(TAG, "stopBPMeasurement,send cmd");
			}
			// Stop writes the same 0x0B byte as start, but clears isfirst first, so
			// onCharacteristicWrite sends no 0x0A follow-up.
			isfirst = false;
			bleWriteCharacteristic.setValue(Integer.parseInt(
					"B", 16),
					BluetoothGattCharacteristic.FORMAT_UINT8, 0);
			mBluetoothGatt.writeCharacteristic(bleWriteCharacteristic);
		}

	}

	/**
	 * The stop runnable is posted before the scan starts, so the scan always ends after
	 * SCAN_PERIOD even if no device is found.
	 */
	@SuppressLint("NewApi")
	public synchronized void findBleDevice() {
		if (D) {
			Log.i(TAG, "start findBleDevice()");
		}

		if (mmHandler == null) {
			mmHandler = new Handler();
		}

		mmHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (D) {
					Log.i(TAG, SCAN_PERIOD
							+ "seconds after stopLeScan");
				}
				mBluetoothAdapter.stopLeScan(mLeScanCallback);

				// Holds only while the state is still STATE_CONNECTING, and it gives up only when
				// no scan result has created a GATT handle.
				if (mState != STATE_CONNECTED && mState == STATE_CONNECTING) {
					if (D) {
						Log.i(TAG,
								"CONNECTING but no scan device set state none");
					}
					// scan ,but get no device
					if (mBluetoothGatt == null) {
						setState(STATE_NONE);
					}

				}

			}
		}, SCAN_PERIOD);
		mBluetoothAdapter.startLeScan(mLeScanCallback);
	}

	public void setDeviceConnectStatusCallBack(IDeviceConnectStateCallBack callBack) {
		mDeviceConnectStateCallBack = callBack;
	}

	public void setMeasurementResultCallBack(IMeasurementResultCallBack callBack) {
		this.mMeasurementResultCallBack = callBack;
	}

	/**
	 * Sleeps restTime, 200 ms, on the calling thread.
	 */
	private void takeARest() {
		try {
			Thread.sleep(restTime);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Resets shared state without notifying the listener, turns the adapter off if it is on,
	 * unregisters the receiver while ignoring any failure, and closes the handle so the next start
	 * scans again.
	 */
	public void close() {
		isfirst = true;
		mState = STATE_NONE;
		if (mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.disable();
		}

		if (mContext != null) {
			try {
				mContext.unregisterReceiver(mReceiver);
			} catch (Exception e) {
			}
			mContext = null;
		}

		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}

	}

	/**
	 * Leaves Bluetooth powered; the receiver is unregistered and the context dropped only when a
	 * GATT handle existed.
	 */
	public void quit() {

		isfirst = true;
		mState = STATE_NONE;
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
			if (mContext != null) {
				try {
					mContext.unregisterReceiver(mReceiver);
				} catch (Exception e) {
				}
				mContext = null;
			}
		}
		
	}

}
