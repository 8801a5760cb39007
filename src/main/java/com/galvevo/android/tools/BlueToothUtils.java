package com.galvevo.android.tools;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Pairing calls on BluetoothDevice made by reflection, as some of them are hidden from the SDK.
 * Each returns the device's answer; a missing method throws.
 */
public class BlueToothUtils {

	/**
	 * Answers a pairing request with the given PIN.
	 */
	public static boolean setPin(Class<?> btClass, BluetoothDevice btDevice, String sPin) throws Exception {
		Method setPinMethod = btClass.getDeclaredMethod("setPin", byte[].class);
		return (Boolean) setPinMethod.invoke(btDevice, new Object[]{sPin.getBytes()});
	}

	public static boolean createBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
		Method createBondMethod = btClass.getMethod("createBond");
		return (Boolean) createBondMethod.invoke(btDevice);
	}

	/**
	 * Closes the system's PIN dialog once the PIN has been set.
	 */
	public static boolean cancelPairingUserInput(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
		Method cancelMethod = btClass.getMethod("cancelPairingUserInput");
		return (Boolean) cancelMethod.invoke(btDevice);
	}

	private BlueToothUtils() {}
}
