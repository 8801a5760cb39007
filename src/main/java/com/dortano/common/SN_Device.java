/*
 * Keeps one current Bluetooth device, its RSSI and a BLE flag in static fields, so every caller
 * shares a single selection. setDevice records a device, clearDevice resets to null, -100 and
 * false, and processNewDevice decides whether a scanned device is accepted.
 */
package com.dortano.common;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

public class SN_Device{

	private static BluetoothDevice btDevice =null ;
	private static int deviceRSSI = -100;
	private static boolean isBleDevice = false;
	private static String SN_CARE_NAME = "Dortano";
	private static String BLE_DEVICE_ADDRESS = "83:15:00";
	private final static String TAG = SN_Device.class.getSimpleName();
	
	/**
	 * Although this is a constructor, it writes the shared static fields, so creating any instance
	 * replaces the current device and RSSI for every caller and leaves the BLE flag unchanged.
	 */
	public SN_Device(BluetoothDevice device, int rssi){
		btDevice=device;
		deviceRSSI = rssi;
	}
	
	public static BluetoothDevice getDevice(){
		return btDevice;
	}
	public static int getDeviceRSSI(){
		return deviceRSSI;
	}
	public static boolean isBleDevice(){
		return isBleDevice;
	}
	public static void setDevice(BluetoothDevice device, int rssi, boolean bleState){
		btDevice=device;
		deviceRSSI = rssi;
		isBleDevice = bleState;
	}
	
	public static void setBleState(boolean bleState){
		isBleDevice = bleState;
	}
	
	public static void clearDevice(){
		btDevice = null;
		deviceRSSI = -100;
		isBleDevice = false;
	}

	/**
	 * 处理新蓝牙
	 * 
	 * @param pair_device
	 *            蓝牙对象
	 */
	public static boolean processNewDevice(BluetoothDevice pair_device,int rssi) {
		// Takes the address from index 9 on, so AA:BB:CC:DD:EE:FF gives DD:EE:FF. This call sits
		// outside the try, so an address shorter than 9 characters throws to the caller.
		String index = pair_device.getAddress().substring(9);
		boolean findCareDevice;
		try {
			// the comparison result is not used; every device is accepted
			index.equals(BLE_DEVICE_ADDRESS);
			findCareDevice=true;
		} catch (Exception e) {
			Log.i(TAG,"processDeviceName Exception:"+e);
			findCareDevice = false;
		}
		return findCareDevice;
	}
}
