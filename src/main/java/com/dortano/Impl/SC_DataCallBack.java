/*
 * T is the caller's data type; each call carries one package's data.
 */
package com.dortano.Impl;

/**
 * 历史数据回调，按包返回：当前包序号和总包数
 */
public interface SC_DataCallBack<T> {
    void onReceiveSucess(T datas, int currentPackage, int totalPackages);
}
