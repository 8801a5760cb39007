/*
 * Carries one scan result: the device handle plus its signal strength, name and type, each stored
 * by its own setter.
 */
package com.dortano.domain;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

/**
 * 搜索到的蓝牙设备，经 SN_MainMsg 传给搜索回调；只在本进程内传递，BluetoothDevice 不被序列化
 */
public class BlueToothInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * After a serialize-and-read round trip getDevice returns null, while the other fields
     * survive.
     */
    private transient BluetoothDevice device;
    private int rssi;
    private String name;
    private int type;

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }
}
