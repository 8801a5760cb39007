/*
 * A thin view of one discovered Android GATT service, exposing its UUID and looking up
 * characteristics by UUID. SN_BluetoothLeService.getServices creates these wrappers.
 */
package com.dortano.bluetoothle;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

/**
 * 已发现的 GATT 服务
 */
public class BleGattService {
    private final BluetoothGattService service;

    BleGattService(BluetoothGattService service) {
        this.service = service;
    }

    public UUID getUuid() {
        return service.getUuid();
    }

    /** 服务中没有该特征时返回 null */
    public BleGattCharacteristic getCharacteristic(UUID uuid) {
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
        // Each call returns a new wrapper, so a value set on one is not seen through another for
        // the same UUID.
        return characteristic == null ? null : new BleGattCharacteristic(characteristic);
    }
}
