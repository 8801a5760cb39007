/*
 * Each method looks up a public method by name on the given class and invokes it on the device,
 * returning its boolean answer; lookup or invocation failures propagate.
 */
package com.dortano.utils;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * 蓝牙配对辅助：通过反射调用 BluetoothDevice 的配对方法
 */
public class ClsUtils {

    /** 设置配对 PIN 码 */
    public static boolean setPin(Class<?> btClass, BluetoothDevice btDevice, String str) throws Exception {
        // getMethod finds only public methods, inherited ones included, and the PIN goes in as its
        // UTF-8 bytes.
        Method setPinMethod = btClass.getMethod("setPin", byte[].class);
        return (Boolean) setPinMethod.invoke(btDevice, str.getBytes("UTF-8"));
    }

    /** 发起配对 */
    public static boolean createBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
        Method createBondMethod = btClass.getMethod("createBond");
        return (Boolean) createBondMethod.invoke(btDevice);
    }

    /** 解除配对 */
    public static boolean removeBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
        Method removeBondMethod = btClass.getMethod("removeBond");
        return (Boolean) removeBondMethod.invoke(btDevice);
    }
}
