/*
 * Wraps one Android GATT characteristic and holds the bytes for the next write through IBle. Only
 * this package constructs it, through BleGattService.getCharacteristic.
 */
package com.dortano.bluetoothle;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * GATT 特征。setValue 只记下待写的数据，requestWriteCharacteristic 排队时取走一份拷贝，
 * 所以发送线程可以马上放入下一包。
 */
public class BleGattCharacteristic {
    private final BluetoothGattCharacteristic characteristic;
    /**
     * Stored as given, not copied; it stays null until setValue is called, and
     * requestWriteCharacteristic refuses a null value.
     */
    private byte[] value;

    /**
     * Package-private, so wrappers come only from BleGattService.
     */
    BleGattCharacteristic(BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

    byte[] getValue() {
        return value;
    }

    BluetoothGattCharacteristic getGattCharacteristic() {
        return characteristic;
    }
}
