/*
 * T is the device type the caller chooses; nothing is returned to the searcher.
 */
package com.dortano.Impl;

/**
 * 搜索回调，每找到一个设备回调一次
 */
public interface SC_BlueToothSearchCallBack<T> {
    void onBlueToothSeaching(T newDevice);
}
