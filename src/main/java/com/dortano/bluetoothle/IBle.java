/*
 * Every boolean method reports only whether the request was accepted or started. The outcome
 * arrives later as a broadcast carrying the device address.
 */
package com.dortano.bluetoothle;

import java.util.List;

/**
 * BLE 操作接口，由 SN_BluetoothLeService 实现。请求依次排队执行，结果以 "com.xtremeprog.sdk.ble.*" 广播返回
 * （见 SN_BluetoothLeService.getIntentFilter）。
 */
public interface IBle {
    boolean adapterEnabled();

    boolean requestConnect(String address);

    void disconnect(String address);

    List<BleGattService> getServices(String address);

    boolean requestCharacteristicNotification(String address, BleGattCharacteristic characteristic);

    boolean requestIndication(String address, BleGattCharacteristic characteristic);

    boolean requestReadCharacteristic(String address, BleGattCharacteristic characteristic);

    /**
     * SN_BluetoothLeService does not use remark.
     */
    boolean requestWriteCharacteristic(String address, BleGattCharacteristic characteristic, String remark);
}
